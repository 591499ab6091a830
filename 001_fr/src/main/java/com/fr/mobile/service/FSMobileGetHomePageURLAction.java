package com.fr.mobile.service;

import com.fr.fs.FSConfig;
import com.fr.fs.web.service.FSManagerModuleGetHomePageURLAction;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMobileGetHomePageURLAction extends ActionNoSessionCMD{
    
	@Override
	public String getCMD() {
		return "getMobileHomePageURL";
	}

	@Override
	public void actionCMD(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(response);
        
        String homePageUrl = FSConfig.getInstance().getHomePageURL();
        String tmp = "";
        
        // A blank setting still goes through addTimestamp as an empty string.
        if(StringUtils.isBlank(homePageUrl)) {
        	tmp = "";
        } else if (Pattern.matches("[a-zA-z]+://[^\\s]*", homePageUrl) || Pattern.matches("[^\\s]*/[^\\s]*", homePageUrl.replaceAll(" ", ""))) {
            tmp = homePageUrl;
        } else {
        	tmp = "http://" + homePageUrl;
        }
        
        tmp = FSManagerModuleGetHomePageURLAction.addTimestamp(request, tmp);
        writer.write(tmp);
        writer.flush();
        writer.close();
	}
}
