/*
 * Handles the "pm_inroduce" command by writing the bundled platform-introduction HTML template
 * from the classpath to the response through WebUtils.dealWithTemplate.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用户系统平台介绍的连接
 */

public class PlatformIntroduceAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.dealWithTemplate("/com/fr/web/platform/html/frplatform_introduce.html", res);
    }

    @Override
    public String getCMD() {
        return "pm_inroduce";
    }
}
