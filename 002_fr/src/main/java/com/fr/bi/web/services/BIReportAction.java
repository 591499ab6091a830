/*
 * Handles bi_report. It loads the posted config JSON into the design session, then lets the
 * session's weblet render the response. parseJSON runs before dealWeblet, so the weblet renders
 * only after the session has read the config.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.json.JSONObject;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIReportAction implements ActionCMD {

    public BIReportAction() {

    }

    @Override
    public String getCMD() {
        return "bi_report";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        BIDesignSessionIDInfo sessionIDInfo = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // The weblet is fetched before parsing, but it is the same session's weblet, so it sees
        // what parseJSON stored.
        Weblet weblet = sessionIDInfo.getBIWeblet();
        String reqSession = WebUtils.getHTTPRequestParameter(req, "config");
        // A config that is not valid JSON makes the JSONObject constructor throw, so the weblet
        // never runs.
        JSONObject js = new JSONObject(reqSession);
        sessionIDInfo.parseJSON(js);
        weblet.dealWeblet(req, res);

    }
}
