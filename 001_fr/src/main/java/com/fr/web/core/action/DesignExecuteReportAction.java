/*
 * Executes a workbook sent as the raw request body. The body is read into a WorkBook and run with
 * the JSON parameters from "pars" under the page actor, and the paged result is exported straight
 * to the response stream.
 */
package com.fr.web.core.action;

import com.fr.general.GeneralUtils;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.core.action.user.UserInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignExecuteReportAction implements UserActionCMD {

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo user, Object extra) throws Exception {
		WorkBook wb = new WorkBook();
		wb.readStream(req.getInputStream());
		String pars = WebUtils.getHTTPRequestParameter(req, "pars");

		// The cast requires execute under the page actor to return a PageRWorkBook; any other
		// result fails with ClassCastException before anything is exported.
		PageRWorkBook report = (PageRWorkBook) (PageWorkBook) wb.execute(GeneralUtils.jsonString2Map(pars), ActorFactory.getActor("page"));
		report.export(res.getOutputStream());
	}

	@Override
	public String getCMD() {
		return "design_execute_report";
	}
}
