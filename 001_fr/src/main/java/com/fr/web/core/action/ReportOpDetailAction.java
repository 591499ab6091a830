/*
 * Shows the operation detail page by running an embedded template with the START_TIME and END_TIME
 * request values as its parameters and rendering it under the view actor.
 */
package com.fr.web.core.action;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示当前操作详细
 */
public class ReportOpDetailAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		// Both values are stored as read; either one is null when its parameter is absent.
		final Map map = new HashMap();
		
		map.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "START_TIME"));
		map.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "END_TIME"));
		
		// 展示详细操作界面
		EmbeddedTplReportlet embedded = ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/reportopdetail.cpt", ActorFactory.getActor("view"), map);
		
		// Session creation and page output go through the shared writer; the view actor's
		// willPreCalculate decides whether the runner page is used.
		ReportPageWriter.renderEmbeddedReportlet(req, res, embedded);
	}

	public String getCMD() {
		return "sc_report_op_detail";
	}
}
