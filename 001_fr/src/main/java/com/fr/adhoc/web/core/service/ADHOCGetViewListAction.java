/*
 * Returns the column names of the ad hoc dataset named by "viewname" as a plain JSON array of
 * strings, in column order. Unlike the fields action, it sends bare names and does not check for a
 * missing parameter.
 */
package com.fr.adhoc.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取adhoc数据集的列名
 */
public class ADHOCGetViewListAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "view_ac_list";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String viewName = WebUtils.getHTTPRequestParameter(req, "viewname");
        ADHOCTableData adhoc = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(viewName);
        JSONArray ja = new JSONArray();
        DataModel dataModel = adhoc.createDataModel(null);
        int length = dataModel.getColumnCount();
        for (int i = 0; i < length; i++) {
            ja.put(dataModel.getColumnName(i));
        }
        // The model is released only after every column name has been read.
        dataModel.release();

        WebUtils.printAsString(res, BaseUtils.jsonEncode(ja));
    }

}
