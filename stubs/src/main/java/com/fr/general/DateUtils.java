// Stand-in for the framework's date helpers: time cost strings.
package com.fr.general;

public class DateUtils {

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
