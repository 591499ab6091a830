// Stand-in for the host's (obfuscated) page writer: hands on to the report page writer.
package com.fr.web.core.A;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.action.ReportPageWriter;

public class dE {

    private dE() {
    }

    public static void A(HttpServletRequest req, HttpServletResponse res, Map context, boolean shouldRunner, Object session) throws Exception {
        ReportPageWriter.writePage(req, res, context, shouldRunner, session instanceof ReportSessionIDInfor ? (ReportSessionIDInfor) session : null);
    }
}
