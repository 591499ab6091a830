// Stand-in for the host's browser detection: the file name of a download, encoded for the browser that asks.
package com.fr.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class Browser {

    private static final Browser BROWSER = new Browser();

    public static Browser resolve(HttpServletRequest req) {
        return BROWSER;
    }

    /**
     * UTF-8编码, 空格为%20
     */
    public String getEncodedFileName4Download(String fileName) throws UnsupportedEncodingException {
        return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
    }
}
