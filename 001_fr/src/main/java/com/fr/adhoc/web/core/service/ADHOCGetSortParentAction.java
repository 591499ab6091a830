/*
 * Uses the same session check and cell lookup as the group-name action. It returns "left" and "up"
 * values built from the found object's h().s() and q().s() results. If nothing exists at the
 * position, an empty JSON object is still written.
 */
package com.fr.adhoc.web.core.service;

import com.fr.json.JSONObject;
import com.fr.report.core.A.Y;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取分组单元格的左父格和上父格。
 */
public class ADHOCGetSortParentAction implements ActionCMD {
    public String getCMD() {
        return "get_sort_parent";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {

        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

        // An unknown or expired session id ends the request through the error handler before any
        // parameters are read.
        if (sessionIDInfor == null) {
            String message = "Reportlet SessionID: \"" + sessionID + "\" time out.";
            ErrorHandlerHelper.getErrorHandler().error(request, response, message);
            return;
        }
        int col1 = Integer.parseInt(request.getParameter("col"));
        int row1 = Integer.parseInt(request.getParameter("row"));

        //会话中展示的分析报表

        AnalysisRWorkSheet workSheet = (AnalysisRWorkSheet) sessionIDInfor.getReport2Show(0);

        // Coordinates go to getBEB exactly as parsed, without the ColumnRow round trip that the
        // group-name action performs.
        Y selectedCell = workSheet.getBEB(col1, row1);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        JSONObject jo = new JSONObject();
        if (selectedCell != null) {
            jo.put("left", selectedCell.h().s());
            jo.put("up", selectedCell.q().s());
        }
        // "{}" is sent when the lookup returns null, so this action always writes a JSON object
        // once the session is found.
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }
}
