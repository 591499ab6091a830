// Stand-in for the host's (obfuscated) page writer: the page of a session, its variables as a plain HTML page.
package com.fr.web.core.A;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.web.utils.WebUtils;

public class dE {

    private dE() {
    }

    public static void A(HttpServletRequest req, HttpServletResponse res, Map context, boolean isEmbed, Object extra) throws Exception {
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("<html><head><title>" + context.get("title") + "</title></head><body data-session=\"" + context.get("sessionID") + "\"></body></html>");
        writer.flush();
        writer.close();
    }
}
