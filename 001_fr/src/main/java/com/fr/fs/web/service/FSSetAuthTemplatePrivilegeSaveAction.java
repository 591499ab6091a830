/*
 * Saves the template privilege mode chosen by the rType parameter, along with related authority
 * flags, then persists the privilege manager and the FS config and replies "success". rType 0
 * selects a base filter. rType 1 selects an authority-control filter and also stores the data
 * connection flag. rType 2 selects a digital-sign filter built from keyUrl. Any other value,
 * including a missing parameter, leaves the filter null, which unregisters it.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.auth.AuthorityControlFilter;
import com.fr.fs.privilege.auth.BasePrivilegeFilter;
import com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthTemplatePrivilegeSaveAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "auth_saveTemplatePrivilege";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		// Throws NoPrivilegeException unless the user holds the privilege-module privilege.
		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userID)){
			throw new NoPrivilegeException();
		}
		// Stays -1 when rType is blank, which selects no filter; non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		int rType = -1;
		String rTypeStr = WebUtils.getHTTPRequestParameter(req, "rType");
		if(StringUtils.isNotBlank(rTypeStr)) {
			rType = Integer.parseInt(rTypeStr);
		}	
		BasePrivilegeFilter filter = null;
		if(rType == 2) {
			String url = WebUtils.getHTTPRequestParameter(req, "keyUrl");
			filter = new DigitalSignPrivilegeFilter(url);
			
		}else if(rType == 0){
			filter = new BasePrivilegeFilter();
			
		}else if(rType == 1) {
			filter = new AuthorityControlFilter();
			//数据连接是否开启
			String dataConnectionPrivilege = WebUtils.getHTTPRequestParameter(req, "isDataConnectionPrivilegeOpen");
			// Boolean.valueOf yields false for a missing or non-"true" value, so this flag is
			// always written for rType 1.
			boolean isDataConnectionPrivilegeOpen = Boolean.valueOf(dataConnectionPrivilege);		
			FSConfig.getInstance().setDataConnectionAuthority(isDataConnectionPrivilegeOpen);
		}
		
		String gradeAuthority = WebUtils.getHTTPRequestParameter(req, "gradeAuthority");
		// The grade and edit flags change only when their parameters are non-blank, so omitting
		// them keeps the stored values.
		if (StringUtils.isNotBlank(gradeAuthority)) {
			boolean gradeAuthorityBoolean = Boolean.valueOf(gradeAuthority);
			FSConfig.getInstance().setGradeAuthority(gradeAuthorityBoolean);
		}
		String editReport = WebUtils.getHTTPRequestParameter(req, "editReport");
		if (StringUtils.isNotBlank(editReport)) {
			boolean editReportBoolean = Boolean.valueOf(editReport);
			FSConfig.getInstance().setEditReportAuthority(editReportBoolean);
		}
		
		// The manager and the filter register are updated together so both hold the same filter,
		// or none.
		PrivilegeManager.getInstance().setPrivilegeFilter(filter);
		if(filter == null)
			PrivilegeFilterRegister.removePrivilegeFilter();
		else
			PrivilegeFilterRegister.registPrivilegeFilter(filter);
		// Written after all in-memory changes so the persisted state includes the filter and every
		// flag.
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		
		PrintWriter writer=WebUtils.createPrintWriter(res);
        writer.print("success");
        writer.flush();
        writer.close();
	}

}
