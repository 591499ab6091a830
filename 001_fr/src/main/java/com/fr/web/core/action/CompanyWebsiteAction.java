/*
 * Answers the get_company_website command without a session by writing the Consts.WEBSITE_URL
 * value as the plain response text.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.stable.Consts;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回企业网站地址
 */
public class CompanyWebsiteAction extends ActionNoSessionCMD{

	public String getCMD() {
		return "get_company_website";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// An IOException while writing is logged with its message only and is not rethrown,
		// leaving the client with an empty or partial reply.
		try{
			String registSite = Consts.WEBSITE_URL;
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.write(registSite + "");
			pw.flush();
            pw.close();
		}catch(IOException e){
			FRContext.getLogger().error(e.getMessage());
		}
		
	}
}
