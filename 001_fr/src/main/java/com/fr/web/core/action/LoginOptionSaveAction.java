/*
 * Saves the login page choice without a session: either the embedded login or a custom login at a
 * given path is set on the shared privilege manager, which is then written back as a resource. The
 * client receives {"success": true|false}.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登陆定制选项
 */
public class LoginOptionSaveAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "pe_login_option_save";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Boolean.valueOf treats a missing or unrecognized value as false.
		boolean useEmb = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "useEmb")).booleanValue();
		String customUrl = WebUtils.getHTTPRequestParameter(req, "customUrl");

		PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
		// For example, useEmb=false with customUrl "/login.jsp" selects a custom login, while
		// useEmb=true, or a blank URL, falls back to the embedded login.
		if (useEmb || StringUtils.isBlank(customUrl)) {
			privilegeManager.setUi(new EmbeddedLogin());
		} else {
			CustomLogin customUI = new CustomLogin();
			customUI.setLoginPath(customUrl);
			privilegeManager.setUi(customUI);
		}

		JSONObject jo = new JSONObject();
		// The UI is already set on the in-memory manager before this write, so a false result does
		// not undo the change.
		boolean success = FRContext.getCurrentEnv().writeResource(privilegeManager);
		jo.put("success", success);

		PrintWriter pw = WebUtils.createPrintWriter(res);
		jo.write(pw);
		pw.flush();
		pw.close();
	}

}
