/*
 * Handles the "init_dezi_pane" command by resolving a report session for the request and rendering
 * a page for it. actionCMD passes a new BIWeblet to dealWidthWeblet, which logs the role
 * attribute, may hand the request to qA.A, and otherwise obtains a session ID and calls
 * dealWithPaneHtml. That method checks data validity, then available business packs, then packs
 * visible to the session, then the cube table status. Each failing check closes the session and
 * renders a message template, and the editor template is written only when all of them pass.
 * writeData chooses between JSON and a template from the isMobile flag.
 */
package com.fr.bi.web.services.dezi;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.design.session.BIWeblet;
import com.fr.bi.util.BIDataUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.core.A.qA;
import com.fr.web.core.SessionDealWith;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BIInitDeziPaneAction extends AbstractBIDeziAction {

    public String getCMD() {
        return "init_dezi_pane";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        dealWidthWeblet(req, res, new BIWeblet());
    }

    /**
     * Overload for callers with no pop-up configuration; it passes null, which dealWithPaneHtml
     * turns into the string "null" under popConfig.
     */
    public static void dealWidthWeblet(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        dealWidthWeblet(req, res, weblet, null);
    }

    public static void dealWidthWeblet(HttpServletRequest req, HttpServletResponse res, Weblet weblet, JSONObject config) throws Exception {
        // getSession(false) never creates a session, so a first visit skips the role logging.
        HttpSession session = req.getSession(false);
        if (session != null) {
            Object authority = session.getAttribute("fr_authority");
            if (authority != null) {
                FRContext.getLogger().info(Inter.getLocText("INFO-Current_Role") + ":" + authority);
            }
        }

        // When this check is true, the request is answered with an embedded weblet and no session
        // ID is generated.
        if (SessionDealWith.generateSessionID_isPromptRegisted(req)) {
            qA.A(req, res, WebletFactory.createEmbeddedWeblet("/com/fr/web/tpl/lic.frm"));
            return;
        }
        String sessionID = SessionDealWith.generateSessionID(req, res, weblet);
        // A null ID, or one that is not registered, produces no output at all.
        if (sessionID != null && SessionDealWith.hasSessionID(sessionID)) {
            dealWithPaneHtml(req, res, sessionID, config);
        }
    }

    private static void dealWithPaneHtml(HttpServletRequest req, HttpServletResponse res, String sessionID, JSONObject config) throws Exception {
        // Any non-blank isMobile value, even "false", switches the response to JSON; only an
        // absent or blank value keeps HTML.
        boolean isMobile = !StringUtils.isBlank(WebUtils.getHTTPRequestParameter(req, "isMobile"));
        if (BIDataUtils.isInvalid()) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            SessionDealWith.closeSession(sessionID);
            HashMap jo = new HashMap();
            // The invalid-data page is rendered with an empty map, so it receives no sessionID,
            // popConfig or request parameters.
            writeData(jo, isMobile, res, "/com/fr/bi/web/html/bi_invalid.html");
            writer.flush();
            writer.close();
            return;
        }
        BIDesignSessionIDInfo sessionIDInfo = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfo == null) {
            return;
        }
		// Request parameters go in first, so the popConfig, sessionID and edit keys put below
		// override request values with the same names.
		Map map = new HashMap();
		map.putAll(WebUtils.parameters4SessionIDInfor(req));
		if (config != null) {
			map.put("popConfig", config);
		} else {
			// Both branches set popConfig, so the template always finds the key, with the literal
			// "null" standing for no configuration.
			map.put("popConfig", "null");
		}
		map.put("sessionID", sessionID);
		String isDebug = WebUtils.getHTTPRequestParameter(req, "__isdebug__");
		String isEdit = WebUtils.getHTTPRequestParameter(req, "edit");
		map.put("edit", isEdit == null ? "null" : isEdit);
		// The three error branches are tried in order and the first match wins; each closes the
		// session before rendering, so the ID written into the message page is already closed.
		if (!BIBusiPackManager.getInstance().hasAvailableAnalysisPacks()) {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			SessionDealWith.closeSession(sessionID);
			map.put("message", "未发现业务包，请联系管理员");
			writeData(map, isMobile, res, "/com/fr/bi/web/html/bi_kzzkzzkzkzkzzkzkzkzzzzzzzz.html");
			writer.flush();
			writer.close();
		} else if (BIBusiPackManager.getInstance().getAllUserAviableBIPack(sessionIDInfo).length == 0) {
			PrintWriter writer = WebUtils.createPrintWriter(res);
			SessionDealWith.closeSession(sessionID);
			map.put("message", "您没有权限访问任何业务包，请联系管理员");
			writeData(map, isMobile, res, "/com/fr/bi/web/html/bi_kzzkzzkzkzkzzkzkzkzzzzzzzz.html");
			writer.flush();
			writer.close();
		} else if (CubeIndexLoader.getInstance().getTableStatus() != 2) {
			// cube data is not ready yet, ask the page to reload later
			PrintWriter writer = WebUtils.createPrintWriter(res);
			SessionDealWith.closeSession(sessionID);
			map.put("message", "系统正在准备数据，请耐心等待");
			// Only this branch adds reload, which lets the template tell the waiting case apart
			// from the two pack errors that share the same template.
			map.put("reload", "true");
			writeData(map, isMobile, res, "/com/fr/bi/web/html/bi_kzzkzzkzkzkzzkzkzkzzzzzzzz.html");
			writer.flush();
			writer.close();
		} else {
			// Any non-null __isdebug__ parameter selects the debug template instead of the normal
			// one.
			writeData(map, isMobile, res,
					isDebug == null ? "/com/fr/bi/web/html/bi_dezi.html" : "/com/fr/bi/web/html/bi_dezi_debug.html");
		}
	}

	/**
	 * Mobile clients get only popConfig and sessionID as JSON, and path is ignored, so a mobile
	 * request never sees the message or reload keys; desktop clients get the whole map rendered
	 * into the template at path.
	 */
	private static void writeData(Map map, boolean isMobile, HttpServletResponse res, String path) throws Exception {
		if (isMobile) {
			JSONObject json = new JSONObject();
			json.put("popConfig", map.get("popConfig"));
			json.put("sessionID", map.get("sessionID"));
			WebUtils.printAsJSON(res, json);
		} else {
			WebUtils.writeOutTemplate(path, res, map);
		}
	}
}
