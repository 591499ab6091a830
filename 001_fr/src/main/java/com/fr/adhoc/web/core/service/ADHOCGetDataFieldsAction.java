/*
 * Returns the column names of the ad hoc dataset named by "viewname" as a JSON array of value/text
 * pairs. Both keys hold the same column name, in column order.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取adhoc数据集的字段集合。
 */
public class ADHOCGetDataFieldsAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "ac_data_field";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String viewName = WebUtils.getHTTPRequestParameter(req, "viewname");
        // A missing parameter ends the request with an empty response body and no dataset lookup.
        if (viewName == null) {
            return;
        }
        ADHOCTableData adhoc = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(viewName);
        JSONArray ja = new JSONArray();
        DataModel dataModel = adhoc.createDataModel(null);
        int length = dataModel.getColumnCount();
        for (int i = 0; i < length; i++) {
            // The column name is read twice, once for each key, so "value" and "text" always
            // match.
            ja.put(new JSONObject().put("value", dataModel.getColumnName(i)).put("text", dataModel.getColumnName(i)));
        }
        // The model is released only after every column name has been read.
        dataModel.release();
        WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));
    }
}
