// Stand-in for the host's i18n texts: keys looked up in the com/fr/general/locale/fr bundle, the key itself when missing.
package com.fr.general;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Inter {

    private Inter() {
    }

    public static String getLocText(String key) {
        try {
            return ResourceBundle.getBundle("com.fr.general.locale.fr").getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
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
