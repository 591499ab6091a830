/*
 * Builds schedule log lines and localized message fragments.
 */
package com.fr.schedule.util;

import com.fr.general.FRLogger;
import com.fr.general.Inter;

/**
 * 定时调度日志的写法
 */
public class ScheduleLogUtils {

    private ScheduleLogUtils() {
    }

    /**
     * Logs the throwable with a "[Schedule] " prefix. A null message shows as "null".
     */
    public static void error(Throwable e) {
        FRLogger.getLogger().error("[Schedule] " + e.getMessage(), e);
    }

    /**
     * 如"[重启:2]"
     */
    public static String combineByBrackets(String key, Object value) {
        // The key is localized through Inter. The value goes in through string concatenation, so
        // null prints as "null".
        return "[" + Inter.getLocText(key) + ":" + value + "]";
    }

    /**
     * 如"未找到模板:a.cpt"
     */
    public static String combineByColon(String key, String value) {
        // The key is localized and joined to the raw value with a colon, without brackets.
        return Inter.getLocText(key) + ":" + value;
    }
}
