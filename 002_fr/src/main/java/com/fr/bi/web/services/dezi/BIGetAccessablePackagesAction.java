/*
 * Lists the business packages the current design session may access, writing the JSON that the
 * package manager builds with asJsonWithPackageCount for that session.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONArray;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有有权限的业务包
 */
public class BIGetAccessablePackagesAction extends AbstractBIDeziAction {
    @Override
    public String getCMD() {
        return "get_accessable_packages";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        // A missing or non-design session gets an empty JSON array instead of an error, so the
        // client still receives a parseable reply.
        if (!(info instanceof BIDesignSessionIDInfo)) {
            WebUtils.printAsJSON(res, new JSONArray());
            return;
        }
        BIDesignSessionIDInfo biInfo = (BIDesignSessionIDInfo) info;
        WebUtils.printAsJSON(res, BIBusiPackManager.getInstance().asJsonWithPackageCount(biInfo));
    }
}
