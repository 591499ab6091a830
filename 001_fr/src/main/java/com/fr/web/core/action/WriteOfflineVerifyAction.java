/*
 * Runs offline-fill verification for one report, chosen by reportIndex, or for all reports in the
 * session. Results are collected into a JSON array and sent through the offline writer, and a
 * missing session yields a single timeout entry.
 */
package com.fr.web.core.action;

import com.fr.base.OfflineUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 离线填报核实
 */
public class WriteOfflineVerifyAction implements ActionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor si = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

		JSONArray jsonArray = new JSONArray();

		boolean success = true;
		// An expired session produces [{"fr_verifyinfo":{"success":false,"info":"Session
		// timeout"}}].
		if (si == null) {
			success = false;
		} else {
			String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
			if (reportIndex != null) {
				// A non-numeric reportIndex throws NumberFormatException out of this method before
				// anything is written.
				WriteVerifyHelper.verifyReport(req, false, si, Integer.parseInt(reportIndex), jsonArray);
			} else {
				WriteVerifyHelper.verifyAllReports(req, false, si, jsonArray);
			}
		}
		if (!success) {
			JSONObject value = new JSONObject();
			JSONObject jo = new JSONObject();
			jo.put("success", false);
			jo.put("info", "Session timeout");
			value.put("fr_verifyinfo", jo);
			jsonArray.put(value);
		}

		// Both paths end here, so the client always receives an array, even when it is empty.
		OfflineUtils.offlineWrite(req, res, WebUtils.createPrintWriter(res), jsonArray);
	}

	public String getCMD() {
		return "write_offline_verify";
	}

}
