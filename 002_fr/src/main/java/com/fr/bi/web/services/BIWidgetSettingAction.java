/*
 * Handles bi_widget_setting. It parses a widget from the posted config JSON for the current user
 * and puts it in place of the session report's widget with the same name. It then rebuilds a
 * workbook for that one widget and writes its HTML tag to the response. Two known failures while
 * building the tag are sent back as short status strings instead of HTML, so the client has to
 * tell these apart from markup.
 */
package com.fr.bi.web.services;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.exception.TooManySumarysException;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.BIReport;
import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.util.BIWidgetUtils;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.stable.html.Tag;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIWidgetSettingAction implements ActionCMD {

    public BIWidgetSettingAction() {

    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        BIDesignSessionIDInfo sessionIDInfo = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String content = WebUtils.getHTTPRequestParameter(req, "config");
        JSONObject jo = new JSONObject(content);
        String name = jo.getString("name");
        BIWidget widget = BIWidgetUtils.parseWidget(jo, ServiceUtils.getCurrentUserID(req));
        BIReport report = sessionIDInfo.getBIReport();
        // The name is looked up in the report, and the index found picks which widget slot is
        // overwritten. The same lookup is repeated to build the workbook from the widget just set.
        report.setWidget(report.getWidgetIndexByName(name), widget);
        WorkBook workBook = report.createWorkBook(report.getWidgetIndexByName(name), sessionID);
        ReportRepositoryDeal reportRepositoryDeal = new ReportRepositoryDeal(req, sessionIDInfo, 96);
        try {
            // Only tag building is guarded. Errors from parsing, from replacing the widget or from
            // creating the workbook propagate out of the action, and in the workbook case the
            // widget has already been replaced.
            Tag tag = sessionIDInfo.createTagByWorkBook(name, workBook, reportRepositoryDeal, 0);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write(tag.toHtml());
            writer.flush();
            writer.close();
        } catch (TooManySumarysException e) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write("too_many_sumarys");
            writer.flush();
            writer.close();
        } catch (NoneAccessablePrivilegeException e) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write("no_privilege");
            writer.flush();
            writer.close();
        }
    }

    @Override
    public String getCMD() {
        return "bi_widget_setting";
    }
}
