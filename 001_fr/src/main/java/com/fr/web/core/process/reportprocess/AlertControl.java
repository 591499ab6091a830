/*
 * Parses an alert rule from JSON and turns it into a delay in milliseconds and a readable string.
 * The unit letter becomes an index that UNITS, UNIT_MILS and UNIT_NAMES share. An unknown letter
 * leaves the index at -1, and getTimeMil and getTimeString index the arrays directly, so check
 * isValid before calling them.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 节点的到期提醒: 任务到达节点time个unit(d天, h小时, m分, s秒)后提醒当前操作人,
 * mode为email(邮件), toast(浮窗)或all. 如{"time":2,"unit":"d","mode":"all"}
 */
public class AlertControl {
    private static final String[] UNITS = new String[]{"d", "h", "m", "s"};
    /**
     * Milliseconds per unit, in the same order as UNITS.
     */
    private static final long[] UNIT_MILS = new long[]{24 * 3600 * 1000L, 3600 * 1000L, 60 * 1000L, 1000L};
    private static final String[] UNIT_NAMES = new String[]{" day(s)", " hour(s)", " minute(s)", " second(s)"};

    private double time = -1;
    private int unit = -1;
    private String mode;

    public AlertControl(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        // A missing time stays at -1, which isValid rejects.
        time = jo.optDouble("time", -1);
        String u = jo.optString("unit", "d");
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].equals(u)) {
                unit = i;
            }
        }
        mode = jo.optString("mode", null);
    }

    /**
     * 时间不小于0, 单位和方式都认得
     */
    public boolean isValid() {
        return time >= 0 && unit >= 0 && (isEmail() || isToast() || isAll());
    }

    /**
     * 提醒时刻在任务到达节点之后的毫秒数
     */
    public long getTimeMil() {
        // Fractions are allowed: 1.5 with unit "h" gives 1.5 × 3,600,000 = 5,400,000 ms, and the
        // cast drops any fractional millisecond.
        return (long) (time * UNIT_MILS[unit]);
    }

    public String getTimeString() {
        // Whole values print without decimals, so 2 days gives "2 day(s)" and 1.5 hours gives "1.5
        // hour(s)".
        return (time == Math.floor(time) ? String.valueOf((long) time) : String.valueOf(time)) + UNIT_NAMES[unit];
    }

    public boolean isEmail() {
        return "email".equals(mode);
    }

    public boolean isToast() {
        return "toast".equals(mode);
    }

    public boolean isAll() {
        return "all".equals(mode);
    }
}
