/*
 * Writes the JSON array built by the FormatField singleton directly to the response for the
 * "ac_format_reg" command. The request itself is never read.
 */
package com.fr.adhoc.web.core.service;

import com.fr.data.core.FormatField;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得数字格式正则表达式，
 * */
public class ADHOCGetFormatRegAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray jsonArray = FormatField.getInstance().createJSONArray();
        // The array is printed once, then the writer is flushed and closed, which ends the
        // response body.
        writer.print(jsonArray.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "ac_format_reg";
    }

}
