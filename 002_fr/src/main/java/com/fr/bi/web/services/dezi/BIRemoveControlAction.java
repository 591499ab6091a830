/*
 * Handles "remove_control": removes a named control from the design session, or renames it when
 * the isRename parameter is present. A request without a design session or without a name changes
 * nothing.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIRemoveControlAction extends AbstractBIDeziAction {
    public static void main(String[] args) {}

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        if (info == null || !(info instanceof BIDesignSessionIDInfo)){
            return;
        }
        BIDesignSessionIDInfo session = (BIDesignSessionIDInfo) info;
        // Only the presence of isRename matters, so any value, even "false", takes the rename
        // branch.
        String isRename = WebUtils.getHTTPRequestParameter(req, "isRename");
        // In rename mode this holds the new name; otherwise it names the control to remove.
        String newName = WebUtils.getHTTPRequestParameter(req, "name");
        if (newName == null) {
            return;
        }
        if (isRename == null) {
            session.removeControl(newName);
        } else {
            String oldName = WebUtils.getHTTPRequestParameter(req, "oldName");
            // A rename request without oldName is ignored and does not fall back to removal.
            if(oldName != null){
                session.renameControl(oldName, newName);
            }

        }
    }

    @Override
    public String getCMD() {
        return "remove_control";
    }
}
