// Stand-in for the host's (obfuscated) export writer: exporting an opened session's book is not offered here.
package com.fr.web.core.A;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class $C {

    private $C() {
    }

    public static void A(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean isEmbed) throws Exception {
        res.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "export " + sessionID);
    }
}
