// Stand-in for the host's (obfuscated) export writer: hands on to the export dealer.
package com.fr.web.core.A;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.web.core.action.ExportDealer;

public class $C {

    private $C() {
    }

    public static void A(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean isEmbed) throws Exception {
        ExportDealer.dealWithExport(req, res, sessionID, isEmbed);
    }
}
