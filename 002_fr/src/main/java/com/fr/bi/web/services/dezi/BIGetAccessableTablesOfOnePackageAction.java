/*
 * Lists the accessible tables of one business package. The package named by package_name is
 * fetched for this session with getAnalysisUsePackByName, and its table names are written as JSON
 * in the asJsonWithTablesNamesDezi form.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取一个包里的所有有权限的表
 */
public class BIGetAccessableTablesOfOnePackageAction extends AbstractBIDeziAction {
    @Override
    public String getCMD() {
        return "get_accessable_tables_of_one_package";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        // A missing or non-design session and an unknown package both produce an empty JSON
        // object, so the client sees the same reply for either case.
        if (!(info instanceof BIDesignSessionIDInfo)) {
            WebUtils.printAsJSON(res, new JSONObject());
            return;
        }
        BIDesignSessionIDInfo biInfo = (BIDesignSessionIDInfo) info;
        String packageName = WebUtils.getHTTPRequestParameter(req, "package_name");
        BIBusiPack pack = BIBusiPackManager.getInstance().getAnalysisUsePackByName(biInfo, packageName);
        if (pack == null) {
            WebUtils.printAsJSON(res, new JSONObject());
        } else {
            WebUtils.printAsJSON(res, pack.asJsonWithTablesNamesDezi());
        }

    }
}
