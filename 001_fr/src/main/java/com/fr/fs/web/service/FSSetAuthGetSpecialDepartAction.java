/*
 * Writes the current user's department privilege information as the whole response body. The user
 * must pass the custom-module privilege check; anyone else gets NoPrivilegeException before the
 * response writer is opened.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetSpecialDepartAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "auth_getspecialdepart";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userID)) {
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(DepartmentControl.getInstance().getDepartmentInfoPrivilege(userID, false).toString());
        writer.flush();
        writer.close();
	}

}
