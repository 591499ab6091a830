// Stand-in for the host's (obfuscated) holder of the current web call: its request and response, null outside one.
package com.fr.web.core.A;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class tB {

    public static HttpServletRequest V;
    public static HttpServletResponse W;

    private tB() {
    }
}
