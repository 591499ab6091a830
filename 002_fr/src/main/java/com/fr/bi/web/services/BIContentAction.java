/*
 * Serves the bi_content command by handing the request and response to the live design session,
 * which writes the sheet content itself. An expired or unknown session gets a time-out error
 * instead.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIContentAction implements ActionCMD {

    public BIContentAction() {

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        BIDesignSessionIDInfo sessionIDInfo = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // The session info writes all of the output; this action adds nothing to the response.
        sessionIDInfo.writeSheetContent(req, res);
    }

    @Override
    public String getCMD() {
        return "bi_content";
    }

}
