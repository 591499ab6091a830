// Stand-in for the host's browser detection: what the request's User-Agent says; the file name of a download, encoded for the browser.
package com.fr.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class Browser {

    private String userAgent;

    private Browser(String userAgent) {
        this.userAgent = userAgent == null ? "" : userAgent;
    }

    public static Browser resolve(HttpServletRequest req) {
        return new Browser(req.getHeader("User-Agent"));
    }

    /**
     * 手机或平板
     */
    public boolean isMobile() {
        return userAgent.matches(".*(Mobile|Android|iPhone|iPad).*");
    }

    /**
     * IE按页面的文档类型换渲染模式, 要查页面类型
     */
    public boolean shouldCheckHTMLType() {
        return userAgent.contains("MSIE") || userAgent.contains("Trident/");
    }

    /**
     * 下载的文件名, UTF-8的URL编码(空格为%20)
     */
    public String getEncodedFileName4Download(String fileName) throws UnsupportedEncodingException {
        return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
    }
}
