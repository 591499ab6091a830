/*
 * Answers the check_next_page command. It reads the widget named in the request and asks the
 * design session whether that widget has a further page. It writes the answer as true or false,
 * and a missing session goes to the error handler as a time-out.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BICheckNextPageAction extends AbstractBIDeziAction {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");

        // The boolean is written as plain text, so the client receives the literal string true or
        // false rather than JSON.
        WebUtils.printAsString(res, String.valueOf(info.hasNextPage(widgetName)));
    }

    @Override
    public String getCMD() {
        return "check_next_page";
    }

}
