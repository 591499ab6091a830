/*
 * Looks up the ad hoc dataset named by the "dataname" parameter. It returns the dataset's
 * description and a column-major sample: one array per column holding the column name followed by
 * up to five row values. The data model is released after sampling and before the JSON is written.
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
 * 获取adhoc的数据集详细信息
 */
public class ADHOCGetDataDetailAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_data_detail";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String dataname = WebUtils.getHTTPRequestParameter(req, "dataname");
        ADHOCTableData adhoc = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(dataname);
        JSONObject jo = new JSONObject();
        JSONArray tabledata = new JSONArray();
        //tabledata
        DataModel dataModel = adhoc.createDataModel(null);
        // Caps the sample at five rows. A model with 3 rows gives 3, and one with 40 rows gives 5.
        int rowLength = dataModel.getRowCount() > 5 ? 5 : dataModel.getRowCount();
        int colLength = dataModel.getColumnCount();
        // Builds the output column by column. With columns A and B and 2 rows, tabledata becomes
        // [[A,a0,a1],[B,b0,b1]].
        for (int col = 0; col < colLength; col++) {
            JSONArray ja = new JSONArray();
            ja.put(dataModel.getColumnName(col));
            for (int row = 0; row < rowLength; row++) {
                ja.put(dataModel.getValueAt(row, col));
            }
            tabledata.put(ja);
        }
        jo.put("description", adhoc.getDescription());
        jo.put("tabledata", tabledata);
        // Release comes after every getColumnName and getValueAt call, because the loops above
        // read from the model.
        dataModel.release();
        WebUtils.printAsString(res, BaseUtils.jsonEncode(jo));
    }

}
