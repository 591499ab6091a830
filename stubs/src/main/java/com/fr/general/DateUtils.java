// Stand-in for the host's date helpers: a date written in a pattern, time cost strings, days in a month.
package com.fr.general;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private DateUtils() {
    }

    public static String getDate2Str(String pattern, Date date) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Time passed since the given moment, as text.
     */
    public static String timeCostFrom(long start) {
        return miliisecondCostAsString(System.currentTimeMillis() - start);
    }

    public static String miliisecondCostAsString(long ms) {
        return ms + "ms";
    }

    /**
     * Days in the month; the month counts from 0 (January) to 11 (December).
     */
    public static int getMonthMaxDays(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }
}
