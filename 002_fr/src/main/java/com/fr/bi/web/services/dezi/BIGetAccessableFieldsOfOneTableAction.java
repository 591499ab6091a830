/*
 * Returns detailed field information for a single table. The design session, package, connection,
 * schema, table name and dbLink come from the request, and BIBaseDataUtils looks up the table. An
 * empty JSON object is written both when the session is unusable and when no table matches, so the
 * reply alone does not tell these cases apart.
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
 * 获得一个表的字段信息
 */
public class BIGetAccessableFieldsOfOneTableAction extends AbstractBIDeziAction {

    @Override
    public String getCMD() {
        return "get_accessable_fields_of_one_table";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(info instanceof BIDesignSessionIDInfo)) {
            WebUtils.printAsJSON(res, new JSONObject());
            return;
        }
        BIDesignSessionIDInfo biInfo = (BIDesignSessionIDInfo) info;
        String packageName = WebUtils.getHTTPRequestParameter(req, "package_name");
        String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
        String schamName = WebUtils.getHTTPRequestParameter(req, "schema_name");
        String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
        String dbLink = WebUtils.getHTTPRequestParameter(req, "dbLink");
        // A client may send the schema as the literal text null. It is turned into a real null
        // before the lookup, so the string null is never searched for as a schema name.
        if ("null".equals(schamName)){
            schamName = null;
        }

        BIBusiTable table = BIBaseDataUtils.getTableByConnectionNameAndTableName(connectionName, schamName, tableName, dbLink, biInfo);
        if (table != null) {
            // The package name plays no part in finding the table and is only passed on to shape
            // the table's JSON, along with the connection name.
            WebUtils.printAsJSON(res, table.asJsonWithFieldDetailInfor(packageName, connectionName));
        } else {
            WebUtils.printAsJSON(res, new JSONObject());
        }
    }

}
