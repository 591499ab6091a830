// Stand-in for the host's offline fill output: what the offline fill page gets back (its settings or verification results) as JSON text.
package com.fr.base;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OfflineUtils {

    private OfflineUtils() {
    }

    public static void offlineWrite(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, Object payload) {
        writer.print(payload);
        writer.flush();
        writer.close();
    }
}
