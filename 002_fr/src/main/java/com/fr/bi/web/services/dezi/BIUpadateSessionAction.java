/*
 * Handles "update_session" by passing the request's session ID to SessionDealWith.updateSessionID;
 * it reads no parameters and writes nothing to the response.
 */
package com.fr.bi.web.services.dezi;

import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIUpadateSessionAction extends AbstractBIDeziAction {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionDealWith.updateSessionID(sessionID);
    }

    @Override
    public String getCMD() {
        return "update_session";
    }
}
