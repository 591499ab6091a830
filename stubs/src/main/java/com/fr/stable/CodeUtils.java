// Stand-in for the host's text decoding: "[4e2d]"-style escaped characters in a request path back to text.
package com.fr.stable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeUtils {

    private static final Pattern ESCAPED = Pattern.compile("\\[([0-9a-fA-F]{2,4})\\]");

    private CodeUtils() {
    }

    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = ESCAPED.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
