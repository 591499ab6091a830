/*
 * Formats a sample with the FormatField singleton. "formatContents" is parsed as an integer type
 * code and "formatText" supplies the pattern, and the result is written to the response.
 */
package com.fr.adhoc.web.core.service;

import com.fr.data.core.FormatField;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 预览数字格式
 * */
public class ADHOCPreviewFormatAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String type = WebUtils.getHTTPRequestParameter(req, "formatContents");
        String format = WebUtils.getHTTPRequestParameter(req, "formatText");
        // A missing or non-integer "formatContents" makes parseInt throw before anything is
        // printed.
        writer.print(new String(FormatField.getInstance().getFormatValue(Integer.parseInt(type), format)));
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "ac_preivew_format";
    }
}
