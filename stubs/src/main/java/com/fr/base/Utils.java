// Stand-in for the host's stream helpers.
package com.fr.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    private Utils() {
    }

    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * 读完流; 读出错时记日志, 返回已读到的部分
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            copyBinaryTo(in, out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return out.toByteArray();
    }

    /**
     * null为空字符串, 其它取其文本
     */
    public static String objectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
