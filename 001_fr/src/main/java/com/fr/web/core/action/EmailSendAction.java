/*
 * Handles the "deal_email" command. It writes an HTML status page, looks up the report session by
 * ID, and optionally exports the report in the requested FORMAT to a cache file. It then renders
 * the recipient, subject and body templates against the session's parameters and sends them
 * through the configured EmailManager, with the export and a PNG preview attached. The instance
 * fields carry state between steps: actionCMD sets sessionInfo and fileBaseName first, the helper
 * methods read them, and exportReport leaves its file in exportFile for the send.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.file.CacheManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.io.exporter.AbstractAppExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.result.block.FormResultReport;
import com.fr.report.core.result.block.PageResultReport;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 邮件发送
 */
public class EmailSendAction implements ActionCMD {

	/**
	 * Set per request in actionCMD; the helpers dereference it and are only called after the null
	 * check there.
	 */
	private ReportSessionIDInfor sessionInfo = null;
	private File exportFile = null;
	private String fileBaseName = "report";

	public EmailSendAction() {

	}

	public String getCMD() {
		return "deal_email";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(res);
		out.println("<html><head>");
		out.println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">");
		out.println("<title>" + Inter.getLocText("Email") + "</title>");
		out.println("</head><body>");

		sessionInfo = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);
		// A session ID with no stored session ends the request here, after only the page head has
		// been written.
		if (sessionInfo == null) {
			return;
		}
		final String fmt = WebUtils.getHTTPRequestParameter(req, "FORMAT");
		fileBaseName = getDownloadFileName(req);
		exportFile = null;
		// The report is exported only when FORMAT is non-empty. If that export fails, exportReport
		// has already finished and closed the page, so this method just returns.
		if (StringUtils.isNotEmpty(fmt)) {
			if (!exportReport(req, fmt, out)) {
				return;
			}
		}
		try {
			EmailManager emailMgr = ConfigManager.getInstance()
					.getEmailManager();
			if (null == emailMgr) {
				throw new Exception("Email Config needed.");
			}

			Map parameterMap = sessionInfo.getParameterMap4Execute();
			String from = WebUtils.getHTTPRequestParameter(req, "FROM");
			// TO, SUBJECT and MESSAGE are templates rendered with the session's execution
			// parameters, each with a new Calculator. FROM, CC and BCC are used exactly as sent.
			String to = TemplateUtils.render(WebUtils.getHTTPRequestParameter(
					req, "TO"), parameterMap, Calculator.createCalculator());
			String subject = TemplateUtils.render(WebUtils
					.getHTTPRequestParameter(req, "SUBJECT"), parameterMap,
					Calculator.createCalculator());
			String body = TemplateUtils.render(WebUtils
					.getHTTPRequestParameter(req, "MESSAGE"), parameterMap,
					Calculator.createCalculator());
			String cc = WebUtils.getHTTPRequestParameter(req, "CC");
			String bcc = WebUtils.getHTTPRequestParameter(req, "BCC");
			File reportJpgFile = exportPreviewImage(req);

			// An empty sender or recipient is only logged; the send below is still attempted.
			if (StringUtils.isEmpty(from) || StringUtils.isEmpty(to)) {
				FRContext.getLogger().error(Inter.getLocText("NS_mail_config"));
			}

			emailMgr.send(to, cc, bcc, from, subject, body, exportFile,
					reportJpgFile);
			out.println("Send successfully...<br>");
		} catch (Exception exp) {
			// Any failure, including a missing email configuration, is logged and shown on the
			// page with its exception type and message, and the page is then closed here.
			FRContext.getLogger().error(exp.getMessage(), exp);
			out.println("<p><pre>Send failed...");
			out.println("</pre><p>ExceptionType:" + exp.getClass().getName()
					+ "</p>");
			out.println("<p>ExceptionMessage:" + exp.getMessage() + "</p>");
			out.println("<p>请检查邮件服务器配置，确认SMTP邮件服务器以及用户名密码和收件人地址填写正确，并确保网络畅通。</p>");
			out.println("</body></html>");
			out.flush();
			out.close();
			return;
		}
		out.println("</body></html>");
		out.flush();
		out.close();
	}

	private boolean exportReport(HttpServletRequest req, String fmt,
			PrintWriter w) throws Exception {
		// Builds a path under a timestamped folder in the cache directory, such as
		// _<millis>/report.pdf. If that path exists, each retry takes a fresh timestamp and adds a
		// counter, giving report_0.pdf, then report_1.pdf.
		String extension = getExtension(fmt);
		exportFile = new File(CacheManager.getInstance()
				.getCacheDirectory(), "_" + System.currentTimeMillis()
				+ File.separator + fileBaseName + "." + extension);
		int index = 0;
		while (exportFile.exists()) {
			exportFile = new File(CacheManager.getInstance()
					.getCacheDirectory(), "_" + System.currentTimeMillis()
					+ File.separator + fileBaseName + "_" + index + "." + extension);
			index++;
		}
		StableUtils.mkdirs(exportFile.getParentFile());
		java.io.OutputStream os = new FileOutputStream(exportFile);
		AbstractAppExporter exporter = null;
		DeclareRecordType exportType = null;
		// Format names match case-insensitively and must agree with getExtension. An unmatched
		// format leaves exporter null, so nothing is exported into the opened file.
		if (fmt.equalsIgnoreCase("PDF")) {
			exporter = new PDFExporter();
			exportType = com.fr.general.DeclareRecordType.EXPORT_TYPE_PDF;
		} else if (fmt.equalsIgnoreCase("Excel")) {
			exporter = new ExcelExporter(null);
			exportType = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
		} else if (fmt.equalsIgnoreCase("SVG")) {
			exporter = new SVGExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_SVG;
		} else if (fmt.equalsIgnoreCase("CSV")) {
			exporter = new CSVExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_CSV;
		} else if (fmt.equalsIgnoreCase("Text")) {
			exporter = new TextExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_TEXT;
		} else if (fmt.equalsIgnoreCase("Word")) {
			exporter = new WordExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_WORD;
		} else if (fmt.equalsIgnoreCase("Html")) {
			exporter = new HTMLExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_HTML;
		}
		try {
			if (exporter != null) {
				LogUtils.exportAndLogRecord(exporter,
                        os,
						new ReportRepositoryDeal(req, sessionInfo),
						exportType);
			}

		} catch (Exception e) {
			// Returning false tells actionCMD to stop without sending, since the page has been
			// closed here.
			FRContext.getLogger().error(e.getMessage(), e);
			w.println("<pre>");
			w.println("</pre><br>");
			w.println("</body></html>");
			w.flush();
			w.close();
			return false;
		}

		// Both the file and its timestamped folder are scheduled for deletion when the JVM exits.
		exportFile.deleteOnExit();
		exportFile.getParentFile().deleteOnExit();
		return true;
	}

	/**
	 * Maps a FORMAT value to a file extension, returning null for any other value. For Excel it
	 * scans the session's result workbook: any PageResultReport or FormResultReport makes the
	 * result zip, otherwise xls. For example, a workbook holding one page report yields zip.
	 */
	private String getExtension(String fmt) {
		if (fmt.equalsIgnoreCase("PDF")) {
			return "pdf";
		}
		if (fmt.equalsIgnoreCase("Excel")) {
			boolean canMerge = false;
			ResultWorkBook workbook = sessionInfo
					.getWorkBook2Show();
			for (int i = 0; i < workbook.getReportCount(); i++) {
				// 含有这两类报表块时导出为压缩包
				if ((workbook.getResultReport(i) instanceof PageResultReport)
						|| (workbook.getResultReport(i) instanceof FormResultReport)) {
					canMerge = true;
					break;
				}
			}
			return (canMerge) ? "zip" : "xls";
		}
		if (fmt.equalsIgnoreCase("SVG")) {
			return "svg";
		}
		if (fmt.equalsIgnoreCase("CSV")) {
			return "csv";
		}
		if (fmt.equalsIgnoreCase("Text")) {
			return "txt";
		}
		if (fmt.equalsIgnoreCase("Word")) {
			return "doc";
		}
		if (fmt.equalsIgnoreCase("Html")) {
			return "html";
		}
		return null;
	}

	/**
	 * Uses __filename__ when given. Otherwise it takes the session's web title with each
	 * whitespace character replaced by an underscore, so "Sales Report" becomes Sales_Report, and
	 * then encodes the name for the requesting browser.
	 */
	private String getDownloadFileName(HttpServletRequest req)
			throws Exception {
		// 未指定文件名时使用报表标题，并按浏览器编码下载文件名
		String fileName = WebUtils.getHTTPRequestParameter(req, "__filename__");
		if (StringUtils.isEmpty(fileName)) {
			fileName = sessionInfo.getWebTitle().replaceAll("\\s", "_");
		}
		return Browser.resolve(req).getEncodedFileName4Download(fileName);
	}

	/**
	 * Returns null only when ISSHOWTPL is exactly "false". Otherwise it exports a PNG under the
	 * same timestamped-folder scheme and returns the file even if that export failed, because the
	 * error is only logged.
	 */
	private File exportPreviewImage(HttpServletRequest req) throws Exception {
		// ISSHOWTPL为false时不发送预览图。
		if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req,
				"ISSHOWTPL"), "false")) {
			return null;
		}
		String extension = "png";
		File file = new File(CacheManager.getInstance()
				.getCacheDirectory(), "_" + System.currentTimeMillis()
				+ File.separator + fileBaseName + "." + extension);
		StableUtils.mkdirs(file.getParentFile());
		java.io.OutputStream os = new FileOutputStream(file);
		ImageExporter exporter = new ImageExporter(extension);
		try {
			LogUtils.exportAndLogRecord(exporter,
                    os,
					new ReportRepositoryDeal(req, sessionInfo),
					DeclareRecordType.EXPORT_TYPE_IMAGE_PNG);
			file.deleteOnExit();
			file.getParentFile().deleteOnExit();
		} catch (Exception exp) {
			FRContext.getLogger().error(exp.getMessage(), exp);
		}
		return file;
	}
}
