// Stand-in for the host's (obfuscated) print writer: printing to PDF is not offered here.
package com.fr.web.core.A;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RC {

    private RC() {
    }

    public static void E(HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "pdfprint");
    }
}
