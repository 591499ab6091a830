/*
 * Lists every ad hoc dataset known to the datasource manager. Each becomes a JSON object with its
 * name as "text", its type as "value" and its icon class as "icon". The output order follows the
 * manager's name iterator.
 */
package com.fr.adhoc.web.core.service;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有adhoc数据集的名称、类型和图标
 */
public class ADHOCGetDataNamesAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "ac_get_data_name";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        DatasourceManager dm = DatasourceManager.getInstance();
        Iterator adhocNameIt = dm.getADHOCNameIterator();
        JSONArray jsonArray = new JSONArray();
        while (adhocNameIt.hasNext()) {
            String adhocName = (String) adhocNameIt.next();
            // Each name from the iterator is looked up again on the same manager to get the
            // dataset itself.
            ADHOCTableData adhoc = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(adhocName);
            JSONObject jo = new JSONObject();
            // When the lookup returns null, an empty object is still added, so the array length
            // always equals the number of names iterated.
            if (adhoc != null) {
                jo.put("text", adhocName);
                jo.put("value", adhoc.getType());
                jo.put("icon", adhoc.getIconClass());
            }
            jsonArray.put(jo);
        }

        WebUtils.printAsJSON(res, jsonArray);

    }
}
