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
     * 调度结果的日期文件夹名
     */
    public static final java.text.DateFormat DATEFORMAT2 = new SharedDateFormat("yyyy-MM-dd");

    /**
     * 调度结果的时间文件夹名
     */
    public static final java.text.DateFormat TIMEFORMAT2 = new SharedDateFormat("HHmm");

    /**
     * 几个调度线程同时用的格式, 一次一个
     */
    private static class SharedDateFormat extends SimpleDateFormat {
        SharedDateFormat(String pattern) {
            super(pattern);
        }

        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, java.text.FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        public synchronized Date parse(String text, java.text.ParsePosition pos) {
            return super.parse(text, pos);
        }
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
