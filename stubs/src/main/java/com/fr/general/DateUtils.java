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
}
