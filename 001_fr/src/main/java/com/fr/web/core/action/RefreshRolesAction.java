/*
 * Returns the names of all authorities from the current authentication provider as a JSON array of
 * {"text": name} objects, for example [{"text":"admin"}], with no session required.
 */
package com.fr.web.core.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 刷新角色列表
 */
public class RefreshRolesAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "pe_refresh_roles";
	}
	
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		 // An empty provider list produces "[]".
		 Authority[] authorities = PrivilegeManager.getInstance().getAuthenticationProvider().listAuthorities();
		 
		 PrintWriter writer = WebUtils.createPrintWriter(res);
		 JSONArray jarr = new JSONArray();
		 for (int i = 0, len = authorities.length; i < len; i++) {
			 JSONObject jo = new JSONObject();
			 jo.put("text", authorities[i].getName());
			 jarr.put(jo);
		 }
		 
		 
		 writer.print(jarr);
		 
		 writer.flush();
		 writer.close();
	}

}
