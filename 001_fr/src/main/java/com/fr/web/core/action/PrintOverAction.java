/*
 * Answers is_printover with "true" or "false", telling a polling page whether the applet print for
 * the session has finished.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于做某些功能之前判断SessionID中该标志位, 若该标志位为false表示applet正在打印
 * 直到该标志位为true， 才继续执行正常代码
 */
public class PrintOverAction implements ActionCMD {

	public String getCMD() {
		return "is_printover";
	}

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
    	
    	ReportSessionIDInfor si = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
    	
        // A missing or expired session counts as finished, so a polling caller gets true and stops
        // waiting.
        boolean isPrintOver = si == null ? true : si.isAppletPrintOver();

        PrintWriter pw = WebUtils.createPrintWriter(res);
	    pw.write(isPrintOver + "");
	    pw.flush();
	    pw.close();
	}

}
