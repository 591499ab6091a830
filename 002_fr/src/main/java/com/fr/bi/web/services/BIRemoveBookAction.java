/*
 * Handles bi_remove_bibook. Once the design session is found, it removes the book named by the id
 * request parameter from that session and writes no response body.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveBookAction implements ActionCMD {

    public BIRemoveBookAction() {

    }

    @Override
    public String getCMD() {
        return "bi_remove_bibook";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        BIDesignSessionIDInfo sessionIDInfo = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // The id value is passed straight through as the book name, with no blank or "null" check
        // like the one the add action applies.
        sessionIDInfo.removeBookByName(id);
    }
}
