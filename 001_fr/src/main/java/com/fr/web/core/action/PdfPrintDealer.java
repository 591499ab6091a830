/*
 * Sends a session's report as an inline PDF so the browser can open and print it. The session ID
 * comes from the request parameter, or from the request attribute when the parameter is absent.
 * The session's print-over flag is cleared before writing and set again in a finally block, so it
 * ends true even when the export throws.
 */
package com.fr.web.core.action;

import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.PDFExporter;
import com.fr.log.LogUtils;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PDF打印: 会话(参数sessionID, 或刚生成会话时请求里的属性sessionID)的报表作为PDF在浏览器里打开去打印.
 * 输出期间会话的打印标志为false(is_printover回答false), 输出完为true
 */
public class PdfPrintDealer {

	private PdfPrintDealer() {
	}

	public static void dealWithPdfPrint(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		// The attribute is the fallback used when no parameter was sent.
		if (sessionID == null) {
			sessionID = (String) req.getAttribute("sessionID");
		}
		ReportSessionIDInfor si = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (si == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		si.setAppletPrintOver(false);
		try {
			res.setContentType("application/pdf");
			res.setHeader("Content-Disposition", "inline; filename=\"print.pdf\"");
			OutputStream out = res.getOutputStream();
			LogUtils.exportAndLogRecord(new PDFExporter(), out, new ReportRepositoryDeal(req, si), DeclareRecordType.EXPORT_TYPE_PDF);
			out.close();
		} finally {
			// Runs on both normal completion and exceptions, so a failed export still restores the
			// flag.
			si.setAppletPrintOver(true);
		}
	}
}
