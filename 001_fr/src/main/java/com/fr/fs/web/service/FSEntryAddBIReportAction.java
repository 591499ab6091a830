/*
 * Handles the addbireport command. The report parameter carries a BI report entry as JSON; it is
 * parsed, checked for folder edit rights, saved or updated through EntryControl, and returned as
 * its JSON config.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddBIReportAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "addbireport";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {

        // Unlike the analysis, folder and report add actions, a NoPrivilegeException from the
        // folder check is not caught here. It propagates out of actionCMD after the writer has
        // been created instead of being written as a response body.
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        String pJsonStr = WebUtils.getHTTPRequestParameter(req, "report");

        writer.print(saveOrUpdateBIReportEntry(pJsonStr, userId).toString());
        writer.flush();
        writer.close();
    }

    /**
     * 增加或者修改BIReport
     */
    private Object saveOrUpdateBIReportEntry(String content, long userId) throws Exception {
        JSONObject entryJO = new JSONObject(content);

        BIReportEntry rEntry = new BIReportEntry();
        rEntry.parseJSON(entryJO);
        // 检查文件操作权限
        FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(rEntry, userId);
        EntryControl.getInstance().saveOrUpdateEntry(rEntry);
        JSONObject jo = rEntry.createJSONConfig();
        return jo;

    }
}
