// Stand-in for the host's date helpers: a date written in a pattern.
package com.fr.general;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private DateUtils() {
    }

    public static String getDate2Str(String pattern, Date date) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
