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

    /**
     * 调度结果的日期文件夹名
     */
    public static final java.text.DateFormat DATEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 调度结果的时间文件夹名
     */
    public static final java.text.DateFormat TIMEFORMAT2 = new SimpleDateFormat("HHmm");
}
