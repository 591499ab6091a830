/*
 * Handles the addreport command. The reportJason parameter carries a reportlet entry as JSON, and
 * its path decides whether the entry is accepted. Accepted entries are checked for edit rights,
 * saved or updated, and returned as their JSON config.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.base.FSPrivilegeConstants;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSEntryAddReportAction extends ActionNoSessionCMD {

    public FSEntryAddReportAction() {

    }

    public String getCMD() {
        return "addreport";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        String pJsonStr = WebUtils.getHTTPRequestParameter(req, "reportJason");
        String response = null;
        try {
            response = saveOrUpdateReport(pJsonStr, currentUserID).toString();
        } catch (NoPrivilegeException e) {
            response = FSPrivilegeConstants.NOPRISTR;
        }
        writer.print(response);
        writer.flush();
        writer.close();

    }

    /**
     * 增加或者修改报表
     */
    private JSONObject saveOrUpdateReport(String textJsonStr, long userId) throws Exception {
        JSONObject entryJO = new JSONObject(textJsonStr);

        String path = entryJO.getString("path");
        // Only the last dot counts, so a.b.cpt gives the tail .cpt and is accepted. A path with no
        // dot, or with any other extension, returns null without saving.
        int index = path.lastIndexOf(".");
        if (index >= 0 && isFRFile(path.substring(index))) {
            ReportletEntry rEntry = new ReportletEntry();
            rEntry.parseJSON(entryJO);
            // 检查文件操作权限
            FSEntryAddFolderAction.checkSaveOrUpdateEntryPrivilege(rEntry, userId);
            EntryControl.getInstance().saveOrUpdateEntry(rEntry);
            return rEntry.createJSONConfig();
        }
        return null;// 非报表类型的文件
    }

    /**
     * tail includes the leading dot, so it is compared against .cpt, .frm and .form with the dot
     * in place.
     */
    private boolean isFRFile(String tail) {

        return ComparatorUtils.equals(tail, ".cpt")
                || ComparatorUtils.equals(tail, ".frm")
                || ComparatorUtils.equals(tail, ".form");
    }

}
