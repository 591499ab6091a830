// Stand-in for the host's password coding of saved settings: Base64 of the UTF-8 text, so saved passwords are not plain.
package com.fr.stable;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CodeUtils {

    private CodeUtils() {
    }

    public static String passwordEncode(String text) {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String passwordDecode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
