/*
 * Handles the addanaly command. A user with report-manager module rights posts an analysis entry
 * as JSON in the adJason parameter. The entry is parsed, checked against folder edit rights, saved
 * or updated, and echoed back as its JSON config.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddAnalyAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "addanaly";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // Missing module privilege throws NoPrivilegeException before any writer is opened. A
        // later refusal from the folder check is instead answered with NOPRISTR as the response
        // body.
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String adJsonStr = WebUtils.getHTTPRequestParameter(req, "adJason");
        String response = null;
        try {
            response = saveOrUpdateAnalyEntry(adJsonStr, currentUserID).toString();
        } catch (NoPrivilegeException e) {
            response = FSPrivilegeConstants.NOPRISTR;
        }
        writer.print(response);
        writer.flush();
        writer.close();
    }

    /**
     * 增加或者修改分析主题
     */
    private static JSONObject saveOrUpdateAnalyEntry(String content, long userId) throws Exception {
        // The privilege check runs after parsing and before the save, so a refused request changes
        // nothing stored.
        JSONObject entryJO = new JSONObject(content);
        AnalysisEntry aEntry = new AnalysisEntry();
        aEntry.parseJSON(entryJO);
        //检查文件操作权限
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(aEntry, userId);
        //更新Entry
        EntryControl.getInstance().saveOrUpdateEntry(aEntry);
        JSONObject jo = aEntry.createJSONConfig();

        return jo;

    }

}
