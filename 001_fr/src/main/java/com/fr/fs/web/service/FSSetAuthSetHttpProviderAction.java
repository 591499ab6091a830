/*
 * Stores the posted httpurl in the FSConfig singleton and persists the config through the current
 * environment's writeResource. The reply is a JSON object whose success field holds that call's
 * result. Only users who pass the custom-module privilege check get past the first step.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthSetHttpProviderAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userID)){
			throw new NoPrivilegeException();
		}
		
		String httpurl = WebUtils.getHTTPRequestParameter(req, "httpurl");
		FSConfig manager = FSConfig.getInstance();		
		manager.setHttpUrl(httpurl);
		JSONObject jo = new JSONObject();
		// The setting is changed in memory before the write, so it stays changed even if
		// writeResource reports false.
		jo.put("success", FRContext.getCurrentEnv().writeResource(manager));
		
		PrintWriter writer=WebUtils.createPrintWriter(res);
		jo.write(writer);
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "sc_http_set";
	}

}
