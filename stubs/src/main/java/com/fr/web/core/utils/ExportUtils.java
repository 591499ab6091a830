// Stand-in for the host's export helpers: the headers of a zip download.
package com.fr.web.core.utils;

import javax.servlet.http.HttpServletResponse;

public class ExportUtils {

    private ExportUtils() {
    }

    /**
     * fileName为已编码的文件名(不含.zip); isAttachment为false时在浏览器中打开
     */
    public static void setZipContext(HttpServletResponse res, String fileName, boolean isAttachment) {
        res.setContentType("application/zip");
        res.setHeader("Content-Disposition", (isAttachment ? "attachment" : "inline") + ";filename=\"" + fileName + ".zip\"");
    }
}
