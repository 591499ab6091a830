// Stand-in for the host's text codes: the browser's CJK escape form, "[4e2d]" for each non-ASCII character; saved passwords as Base64 of their UTF-8 text.
package com.fr.stable;

public class CodeUtils {

    private CodeUtils() {
    }

    /**
     * 把"[4e2d][6587]"这样的十六进制码换回字符, 别的文字不变
     */
    public static String cjkDecode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            int end = text.charAt(i) == '[' ? text.indexOf(']', i) : -1;
            if (end > i + 1 && end <= i + 5 && text.substring(i + 1, end).matches("[0-9a-fA-F]+")) {
                sb.append((char) Integer.parseInt(text.substring(i + 1, end), 16));
                i = end + 1;
            } else {
                sb.append(text.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * 请求中带的路径, 同cjkDecode
     */
    public static String decodeText(String text) {
        return cjkDecode(text);
    }

    public static String passwordEncode(String text) {
        return text == null ? null : java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static String passwordDecode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(java.util.Base64.getDecoder().decode(text), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
