/*
 * Runs a keyword search over the packages that the design session may access. The package, table
 * and connection names are also read from the request, and the package manager's search result is
 * written back as JSON.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 搜索
 */
public class BIGetAccessableSearchResultAction extends AbstractBIDeziAction {
    @Override
    public String getCMD() {
        return "get_accessable_search_result";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        // A missing or non-design session yields an empty JSON object rather than an error.
        if (!(info instanceof BIDesignSessionIDInfo)) {
            WebUtils.printAsJSON(res, new JSONObject());
            return;
        }
        BIDesignSessionIDInfo biInfo = (BIDesignSessionIDInfo) info;
        String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        String packageName = WebUtils.getHTTPRequestParameter(req, "package_name");
        String connectionName = WebUtils.getHTTPRequestParameter(req, "connection_name");
        String tableName = WebUtils.getHTTPRequestParameter(req, "table_name");
        // Mind the argument order: the table name is passed before the connection name here, the
        // reverse of the order in which they are read above.
        WebUtils.printAsJSON(res, BIBusiPackManager.getInstance().search4keywordAsJson(biInfo, keyword, packageName, tableName, connectionName));
    }
}
