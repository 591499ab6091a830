/*
 * Handles the getfolder command by returning a JSON array that holds the manager view of the entry
 * tree's root node for the current user.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryGetFolderAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "getfolder";
    }


    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);

        // Access needs either report-manager module privilege or a root authentication. A null
        // authentication passes only when the module check succeeds.
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID) &&
                (auth == null || !auth.isRoot())) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(getFolderEntrys(currentUserID).toString());
        writer.flush();
        writer.close();
    }


    /**
     * The array holds at most one element, the root node's config. That config is left out when it
     * is null, or when a JSONException is logged, and an empty array is returned in those cases.
     */
    private JSONArray getFolderEntrys(long userId) throws Exception {
        JSONArray rFArray = new JSONArray();
        try {
            JSONObject fJSONO = EntryControl.getInstance().getRootNode().createManagerJSONConfig(userId);
            if (fJSONO != null){
                rFArray.put(fJSONO);
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(),e);
        }
        return rFArray;
    }

}
