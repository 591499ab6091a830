/*
 * Serves BI design web requests: dealWeblet logs any role held in an existing HTTP session, shows
 * an embedded license page when SessionDealWith says registration must be prompted, and otherwise
 * routes by the sessionID and format request parameters. A missing or unknown sessionID ends the
 * request with no output; "pdfprint" and other formats go to separate handlers, and no format
 * renders the page template. createSessionIDInfor builds the BIDesignSessionIDInfo, with the
 * current user ID, that dealWithPageHtml later reads back by sessionID.
 */
package com.fr.bi.design.session;

import com.fr.base.FRContext;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.Inter;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.A.$C;
import com.fr.web.core.A.RC;
import com.fr.web.core.A.dE;
import com.fr.web.core.A.qA;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BIWeblet implements Weblet {

	public void dealWeblet(HttpServletRequest req, HttpServletResponse res)
			throws Exception {

		// Passing false reads an existing session only, so logging the role never creates one.
		HttpSession httpSession = req.getSession(false);
		if (httpSession != null) {
			// 记录下角色
			Object role = httpSession.getAttribute("fr_authority");
			if (role != null) {
				FRContext.getLogger().info(Inter.getLocText("INFO-Current_Role") + ":" + role);
			}
		}
		// The return after the license page keeps the normal BI handling from also writing to the
		// response.
		if (SessionDealWith.generateSessionID_isPromptRegisted(req)) {
			Weblet weblet = WebletFactory.createEmbeddedWeblet("/com/fr/web/tpl/lic.frm");
			qA.A(req, res, weblet);
			return;
		}
		dealWithBIWeblet(req, res);
	}

	public void setTplPath(String tplPath) {

	}

	public void setParameterMap(Map parameterMap) {
	}

	/**
	 * Always true for this weblet.
	 */
	public boolean isSessionOccupy() {
		return true;
	}

	private void dealWithBIWeblet(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		// Both a null parameter and one not registered with SessionDealWith return without writing
		// anything.
		if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
			return;
		}
		String fm = WebUtils.getHTTPRequestParameter(req, "format");
		if (fm != null) {
			if (fm.equals("pdfprint")) {
				RC.E(req, res);
			} else {
				// Only the exact text "true" turns on the embed flag; absent or other values leave
				// it false.
				boolean isEmbed = "true".equals(WebUtils.getHTTPRequestParameter(req, "__embed__"));
				$C.A(req, res, sessionID, isEmbed);
			}
		} else {
			dealWithPageHtml(req, res, sessionID);
		}
	}

	private void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID) {
		// 把session里生成模板的工具取出
		BIDesignSessionIDInfo sessionIDInfo = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
		// The cast relies on the info having been made by createSessionIDInfor; a null lookup
		// returns silently.
		if (sessionIDInfo == null) {
			return;
		}
		// 设置context
		Map context = ReportWebUtils.context4PageTpl(req, sessionIDInfo);
		// 输出http报头
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "no-cache, no-store");
		// Together with the two headers above, an expiry time before the epoch makes clients
		// refetch the page on every request.
		res.setDateHeader("Expires", -10);
		try {
			dE.A(req, res, context, false, null);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public SessionProvider createSessionIDInfor(HttpServletRequest req,
			String sessionID, Map parameterMap) throws Exception {
		long userId = ServiceUtils.getCurrentUserID(req);
		return new BIDesignSessionIDInfo(sessionID, this, userId);
	}
}
