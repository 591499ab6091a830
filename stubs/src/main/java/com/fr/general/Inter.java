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
}
