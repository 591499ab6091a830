// Stand-in for the host's i18n texts: no locale bundles ship, so a key is its own text.
package com.fr.general;

public class Inter {

    private Inter() {
    }

    public static String getLocText(String key) {
        return key;
    }

    /**
     * 几个键的文字连在一起
     */
    public static String getLocText(String[] keys) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            sb.append(i > 0 ? " " : "").append(getLocText(keys[i]));
        }
        return sb.toString();
    }
}
