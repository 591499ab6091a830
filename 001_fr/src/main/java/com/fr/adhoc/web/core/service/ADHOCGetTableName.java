/*
 * Lists the tables of the data connection named by "datalink". Each entry is a JSON object
 * carrying the name as both "text" and "value", plus the table's schema. Only the "TABLE" type is
 * requested from the current environment.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取数据连接里面的所有表名称
 */
public class ADHOCGetTableName extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_table_name";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String dataLink = WebUtils.getHTTPRequestParameter(req, "datalink");
        JSONArray jsa = new JSONArray();
        // An empty or missing "datalink" skips the connection lookup and sends an empty array.
        if (StringUtils.isNotEmpty(dataLink)) {
            Connection connection = DatasourceManager.getInstance().getConnection(dataLink);

            TableProcedure[] tables = FRContext.getCurrentEnv().getTableProcedure(connection, "TABLE", null);
            int length = tables.length;
            for (int i = 0; i < length; i++) {
                // Each entry carries the schema next to the name, so two tables with the same name
                // in different schemas stay distinguishable.
                jsa.put(new JSONObject().put("text", tables[i].getName()).put("value", tables[i].getName()).put("schema", tables[i].getSchema()));
            }
        }
        WebUtils.printAsString(res, BaseUtils.jsonEncode(jsa));

    }
}
