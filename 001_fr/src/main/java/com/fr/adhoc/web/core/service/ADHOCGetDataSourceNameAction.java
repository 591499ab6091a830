/*
 * Returns the names of all configured data connections as a JSON array of value/text objects. Both
 * keys hold the same name, in the order the manager's iterator yields them.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取数据源名称
 */
public class ADHOCGetDataSourceNameAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "get_ac_datasource_name";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray jsa = new JSONArray();
        Iterator it = DatasourceManager.getInstance().getConnectionNameIterator();
        // With no connections the loop never runs, and an empty array is encoded and sent.
        while (it.hasNext()) {
            String name = (String) it.next();
            jsa.put(new JSONObject().put("value", name).put("text", name));
        }
        WebUtils.printAsString(res, BaseUtils.jsonEncode(jsa));
    }
}
