// Stand-in for the host's (obfuscated) weblet runner: hands on to the report page writer.
package com.fr.web.core.A;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.stable.web.Weblet;
import com.fr.web.core.action.ReportPageWriter;

public class qA {

    private qA() {
    }

    public static void A(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        ReportPageWriter.renderReport(req, res, weblet, false);
    }
}
