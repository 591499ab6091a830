/*
 * Reports whether device binding is switched on, using the flag that bindorunbind sets in
 * FSConfig.
 */
package com.fr.mobile.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileIsDevBindAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "iddevbind";
	}

	@Override
	public void actionCMD(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean isBind = FSConfig.getInstance().isMobiledevbind();
		
		PrintWriter writer = WebUtils.createPrintWriter(response);
        // String concatenation turns the boolean into the text "true" or "false".
        writer.write(isBind + "");			
        writer.flush();
        writer.close();
	}

}
