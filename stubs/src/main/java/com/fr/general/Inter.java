// Stand-in for the host's i18n lookup: the text of a key from the class-path bundle com/fr/general/locale/fr, else the key itself.
package com.fr.general;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Inter {

    private Inter() {
    }

    public static String getLocText(String key) {
        try {
            return ResourceBundle.getBundle("com/fr/general/locale/fr").getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
