/*
 * Answers the mobile client's compatibility probe. It writes "OK" when the server release compares
 * at or above 7.0.3, and leaves the body empty otherwise.
 */
package com.fr.mobile.service;

import com.fr.general.ComparatorUtils;
import com.fr.stable.Consts;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainIsOKForMobileAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "isokformobile";
    }

    @Override
    public void actionCMD(HttpServletRequest hrequ, HttpServletResponse hresp) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(hresp);
        // 手机客户端必须使用该版本以后版本
        if(ComparatorUtils.compare(Consts.RELEASE_VERSION, "7.0.3") >= 0) {
                writer.print("OK");
        }
        // The writer is flushed and closed in both cases, so an older server still completes the
        // response, just with no text.
        writer.flush();
        writer.close();
    }
}
