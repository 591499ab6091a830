/*
 * Serves the dimension field picker. It finds one table in the design session from the connection,
 * schema, table name and dbLink request parameters, then writes that table's picker JSON. A wrong
 * or missing session gets an empty object, and a table that is not found gets an object whose
 * fields entry is empty.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.autil.BIBaseDataUtils;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 指标/维度选择界面专用的获得有权限的表及字段的接口，请勿复用
 */
public class BIGetAccessableFields4DimensionPickerAction extends AbstractBIDeziAction {

    @Override
    public String getCMD() {
        return "get_accessable_fields_4_dimension_picker";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        // instanceof is false for null, so an expired session also takes this branch.
        if (!(info instanceof BIDesignSessionIDInfo)) {
            WebUtils.printAsJSON(res, new JSONObject());
            return;
        }
        BIDesignSessionIDInfo biInfo = (BIDesignSessionIDInfo) info;
        String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name_of_dimension_field");
        BIBusiTable table = BIBaseDataUtils.getTableByConnectionNameAndTableName(connectionName,
                WebUtils.getHTTPRequestParameter(req, "schema_name_of_dimension_field"),
                WebUtils.getHTTPRequestParameter(req, "table_name_of_dimension_field"),
                WebUtils.getHTTPRequestParameter(req, "dbLink"),
                biInfo);

        JSONObject dimensionFields;
        if (table != null) {
            // The connection name is needed twice, once to find the table and again to build its
            // picker JSON.
            dimensionFields = table.asJson4DimensionFieldPicker(connectionName);
        } else {
            // Unlike the bare object sent for a wrong session, this reply still carries a fields
            // key, here mapped to an empty object.
            dimensionFields = new JSONObject();
            dimensionFields.put("fields", new JSONObject());
        }
        WebUtils.printAsJSON(res, dimensionFields);
    }
}
