/*
 * Handles the clear_control_all command by clearing every control value held in the current design
 * session, writing nothing back.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 清空所有控件
 */
public class BIClearAllControlAction extends AbstractBIDeziAction {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session, or a session of any other type, ends the request silently
        // with an empty response.
        if (info == null || !(info instanceof BIDesignSessionIDInfo)) {
            return;
        }
        BIDesignSessionIDInfo biInfo = (BIDesignSessionIDInfo) info;
        biInfo.clearControlValue();
    }

    @Override
    public String getCMD() {
        return "clear_control_all";
    }

}
