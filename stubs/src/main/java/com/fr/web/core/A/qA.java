// Stand-in for the host's (obfuscated) weblet runner: runs a weblet for a web call.
package com.fr.web.core.A;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.stable.web.Weblet;

public class qA {

    private qA() {
    }

    public static void A(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        weblet.dealWeblet(req, res);
    }
}
