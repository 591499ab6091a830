// Stand-in for the host's texts by the browser's language: the com/fr/general/locale/fr bundle of that locale, the key itself when missing.
package com.fr.base;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BrowserI18N {

    private BrowserI18N() {
    }

    public static String getLocText(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle("com.fr.general.locale.fr", locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
