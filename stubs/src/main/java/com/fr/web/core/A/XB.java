// Stand-in for the host's obfuscated content-type helper: sets Content-Type from a file name and returns its kind.
package com.fr.web.core.A;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class XB {

    private static final Map<String, String> TEXT_TYPES = new HashMap<String, String>();
    private static final Map<String, String> BINARY_TYPES = new HashMap<String, String>();

    static {
        TEXT_TYPES.put("html", "text/html");
        TEXT_TYPES.put("htm", "text/html");
        TEXT_TYPES.put("js", "text/javascript");
        TEXT_TYPES.put("css", "text/css");
        TEXT_TYPES.put("txt", "text/plain");
        TEXT_TYPES.put("xml", "text/xml");
        TEXT_TYPES.put("json", "application/json");
        BINARY_TYPES.put("png", "image/png");
        BINARY_TYPES.put("gif", "image/gif");
        BINARY_TYPES.put("jpg", "image/jpeg");
        BINARY_TYPES.put("jpeg", "image/jpeg");
        BINARY_TYPES.put("ico", "image/x-icon");
        BINARY_TYPES.put("swf", "application/x-shockwave-flash");
    }

    private XB() {
    }

    /**
     * 按文件后缀设定返回头类型, 文本类返回"text", 其余返回"binary"
     */
    public static String A(String fileName, HttpServletResponse res) {
        String ext = fileName == null ? "" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        if (TEXT_TYPES.containsKey(ext)) {
            res.setContentType(TEXT_TYPES.get(ext) + ";charset=UTF-8");
            return "text";
        }
        res.setContentType(BINARY_TYPES.containsKey(ext) ? BINARY_TYPES.get(ext) : "application/octet-stream");
        return "binary";
    }
}
