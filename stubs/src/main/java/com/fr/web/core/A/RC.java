// Stand-in for the host's (obfuscated) print writer: hands on to the PDF print dealer.
package com.fr.web.core.A;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.web.core.action.PdfPrintDealer;

public class RC {

    private RC() {
    }

    public static void E(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PdfPrintDealer.dealWithPdfPrint(req, res);
    }
}
