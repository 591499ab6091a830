/*
 * Streams the report already computed in a session to the response, in the format named by the
 * "format" parameter. FORMATS, RECORD_TYPES and the switch in createExporter all use the same
 * index, so they must stay in the same order; a new format needs a row in each table and a case in
 * the switch. dealWithExport first checks the session, then resolves the index, then sets the
 * content type and disposition headers. It then hands the exporter, the output stream and a
 * repository wrapper to LogUtils, which also records the export type.
 */
package com.fr.web.core.action;

import com.fr.general.DeclareRecordType;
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
import com.fr.stable.StringUtils;
import com.fr.web.Browser;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按format把会话里算好的报表导出: text, csv, html, pdf, excel, word, svg, png
 */
public class ExportDealer {

	/**
	 * Each row holds the format name, the file extension and the content type; the row index is
	 * the key into RECORD_TYPES and createExporter.
	 */
	private static final String[][] FORMATS = {
		// format, 后缀, 类型
		{"text", "txt", "text/plain"},
		{"csv", "csv", "text/csv"},
		{"html", "html", "text/html"},
		{"pdf", "pdf", "application/pdf"},
		{"excel", "xls", "application/vnd.ms-excel"},
		{"word", "doc", "application/msword"},
		{"svg", "svg", "image/svg+xml"},
		{"png", "png", "image/png"}
	};

	/**
	 * Index-aligned with FORMATS: for example index 4 ("excel") is recorded as
	 * EXPORT_TYPE_EXCEL_ORIGINAL.
	 */
	private static final DeclareRecordType[] RECORD_TYPES = {
		DeclareRecordType.EXPORT_TYPE_TEXT, DeclareRecordType.EXPORT_TYPE_CSV, DeclareRecordType.EXPORT_TYPE_HTML,
		DeclareRecordType.EXPORT_TYPE_PDF, DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL, DeclareRecordType.EXPORT_TYPE_WORD,
		DeclareRecordType.EXPORT_TYPE_SVG, DeclareRecordType.EXPORT_TYPE_IMAGE_PNG
	};

	private ExportDealer() {
	}

	/**
	 * 嵌在页面里时inline, 否则作为附件下载; 文件名取__filename__, 没有时为报表标题.
	 * 没有会话时回404, 不认识的format回400
	 */
	public static void dealWithExport(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean isEmbed) throws Exception {
		ReportSession si = (ReportSession) SessionDealWith.getSessionIDInfor(sessionID);
		if (si == null) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		String format = WebUtils.getHTTPRequestParameter(req, "format");
		// Matching ignores case, so "PDF" and "pdf" both give 3; a missing or unknown parameter
		// gives -1.
		int index = indexOf(format);
		if (index < 0) {
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown format: " + format);
			return;
		}
		String fileName = WebUtils.getHTTPRequestParameter(req, "__filename__");
		if (StringUtils.isEmpty(fileName)) {
			fileName = si.getWebTitle();
		}
		// Only text types get a charset suffix: "text/csv" becomes "text/csv;charset=UTF-8", while
		// "application/pdf" is left unchanged.
		res.setContentType(FORMATS[index][2] + (FORMATS[index][2].startsWith("text/") ? ";charset=UTF-8" : ""));
		// The name is encoded for the requesting browser, and the extension comes from the format
		// row, so the title "Sales" with format "excel" downloads as Sales.xls.
		res.setHeader("Content-Disposition", (isEmbed ? "inline" : "attachment") + "; filename=\""
				+ Browser.resolve(req).getEncodedFileName4Download(fileName) + "." + FORMATS[index][1] + "\"");
		OutputStream out = res.getOutputStream();
		// Headers are set before the stream is written, because a servlet response ignores header
		// changes once the body is committed.
		LogUtils.exportAndLogRecord(createExporter(index), out, new ReportRepositoryDeal(req, si), RECORD_TYPES[index]);
		out.close();
	}

	private static int indexOf(String format) {
		for (int i = 0; i < FORMATS.length; i++) {
			if (FORMATS[i][0].equalsIgnoreCase(format)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The index must come from indexOf; every value past 6 falls to the default case, which gives
	 * the PNG image exporter of row 7.
	 */
	private static AbstractAppExporter createExporter(int index) {
		switch (index) {
			case 0: return new TextExporter();
			case 1: return new CSVExporter();
			case 2: return new HTMLExporter();
			case 3: return new PDFExporter();
			case 4: return new ExcelExporter(null);
			case 5: return new WordExporter();
			case 6: return new SVGExporter();
			default: return new ImageExporter("png");
		}
	}
}
