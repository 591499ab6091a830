/*
 * Handles the add-report command. It first confirms that the design session is alive. It then
 * builds a design report from the posted reportConfig setting and saves it under the current user
 * and the given name. Whatever the save returns is printed straight to the response. The optional
 * id parameter chooses the origin id passed to the save.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.fs.BIDesignReport;
import com.fr.bi.fs.BIDesignSetting;
import com.fr.bi.fs.output.BIReportOutput;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIAddBIReportAction implements ActionCMD {

    private static String actionCmd = "module_addbireport";

    @Override
    public String getCMD() {
        return actionCmd;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        BIDesignSessionIDInfo sessionIDInfo = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        // No session info means the error handler writes the response and nothing is saved.
        if (sessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String reportName = WebUtils.getHTTPRequestParameter(req, "reportName");
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        long userId = ServiceUtils.getCurrentUserID(req);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        String reportSet = WebUtils.getHTTPRequestParameter(req, "reportConfig");
        BIDesignReport report = new BIDesignReport(new BIDesignSetting(reportSet));
        // -1 marks a new report without an existing id
        long originId = -1L;
        // Blank ids and the literal text "null" both keep -1. Any other id must parse as an int,
        // so "42" gives 42, while "abc" throws NumberFormatException out of the action.
        if (StringUtils.isNotBlank(id) && !ComparatorUtils.equals(id, "null")) {
            originId = Integer.parseInt(id);
        }
        // The final false flag and the four other values go unchanged to saveBIReport, and its
        // result is the whole response body.
        pw.print(BIReportOutput.saveBIReport(report,
                userId, reportName, originId, false));
        pw.flush();
        pw.close();
    }
}
