/*
 * Builds a tree for the connection named by "datalink", with one parent node per object type:
 * tables, views and procedures. Each parent holds that type's object names as child nodes. Parent
 * labels are the connection name plus a localized type label for the request locale. A type whose
 * lookup throws is logged and left out, so the tree can have fewer than three parents.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.BrowserI18N;
import com.fr.base.FRContext;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取数据连接里面的所有表、视图和存储过程名称
 */
public class ADHOCGetTableProducesAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_table_produces";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The order matters, because index i selects both the label key in the switch below and
        // the parent id i - 3.
        String[] types = new String[]{"TABLE", "VIEW", "PROCEDURE"};
        String dataLink = WebUtils.getHTTPRequestParameter(req, "datalink");
        JSONArray jsa = new JSONArray();
        // The counter is shared across all three types, so child ids are unique in the whole tree.
        // For example, 2 tables and 1 view get ids 1, 2 and 3.
        int nodeId = 0;
        Locale requestLocale = req.getLocale();
        // Falls back to the context locale when the request carries none.
        Locale reqlocal = requestLocale == null ? FRContext.getLocale() : requestLocale;
        if (StringUtils.isNotEmpty(dataLink)) {
            Connection connection = DatasourceManager.getInstance().getConnection(dataLink);
            for (int i = 0; i < types.length; i++) {
                try {
                    TableProcedure[] tables = DataCoreUtils.getTables(connection, types[i], null, false);
                    JSONArray tempArray = new JSONArray();
                    int length = tables.length;
                    for (int j = 0; j < length; j++) {
                        // The pre-increment makes child ids start at 1, and every child is marked
                        // complete.
                        tempArray.put(new JSONObject().put("text", tables[j].getName()).put("id", ++nodeId).put("complete", true));
                    }
                    // Starts with the table key, and the switch then picks the key matching index
                    // i.
                    String key = "SQL-Table";
                    switch (i) {
                        case 0:
                            key = "SQL-Table";
                            break;
                        case 1:
                            key = "SQL-View";
                            break;
                        case 2:
                            key = "SQL-Procedure";
                            break;
                    }
                    // Parent ids are -3, -2 and -1, so they never collide with the positive child
                    // ids. Only the table node starts expanded.
                    jsa.put(new JSONObject().put("id", i - 3).put("text", dataLink + "-" + BrowserI18N.getLocText(key, reqlocal)).put("ChildNodes", tempArray).put("isexpand", i == 0).put("hasChildren", true));
                } catch (Exception e) {
                    // Catching per type lets the remaining types still be listed when one of them
                    // fails.
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        WebUtils.printAsString(res, BaseUtils.jsonEncode(jsa));

    }
}
