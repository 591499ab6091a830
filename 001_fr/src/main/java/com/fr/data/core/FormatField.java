/*
 * Describes the number formats offered in ad hoc analysis and renders previews of them. Each type
 * constant indexes the parallel REGS, FORMATS and SAMPLES arrays. createJSONArray publishes each
 * type's regex with its common formats, and getFormatValue checks a user's format against that
 * regex before applying it to the type's sample number. The single shared instance holds no
 * mutable state.
 */
package com.fr.data.core;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 即席分析的数字格式: 每类格式(数字, 货币, 百分比, 科学计数)的常用样式和检查样式的正则表达式,
 * 以及用样式格式化后的示例数字.
 */
public class FormatField {
    /**
     * These type codes are also indexes into REGS, FORMATS and SAMPLES, so those arrays must keep
     * this order and length.
     */
    public static final int NUMBER = 0;
    public static final int MONEY = 1;
    public static final int PERCENT = 2;
    public static final int SCIENCE = 3;

    private static final String[] REGS = {
            "^(#,##)?0(\\.0+)?$",
            "^[$\u00a5\u20ac\u00a3](#,##)?0(\\.0+)?$",
            "^0(\\.0+)?%$",
            "^0(\\.0+)?E0+$"
    };
    private static final String[][] FORMATS = {
            {"0", "0.00", "#,##0", "#,##0.00"},
            {"$#,##0", "$#,##0.00", "\u00a5#,##0.00", "\u20ac#,##0.00"},
            {"0%", "0.0%", "0.00%"},
            {"0.0E0", "0.00E00"}
    };
    // 示例数字, 百分比用小数
    private static final double[] SAMPLES = {1234.5678, 1234.5678, 0.1234, 1234.5678};

    private static FormatField instance = new FormatField();

    private FormatField() {
    }

    public static FormatField getInstance() {
        return instance;
    }

    /**
     * 每类一项: {type, reg: 样式要符合的正则表达式, formats: 常用样式}
     */
    public JSONArray createJSONArray() throws JSONException {
        JSONArray ja = new JSONArray();
        // The loop runs over REGS, so FORMATS needs at least as many rows as REGS.
        for (int i = 0; i < REGS.length; i++) {
            ja.put(new JSONObject().put("type", i).put("reg", REGS[i]).put("formats", new JSONArray(FORMATS[i])));
        }
        return ja;
    }

    /**
     * 按样式格式化这类的示例数字, 样式里的","和"."就是显示的分隔符;
     * 没有这类或样式不符合这类的正则表达式时抛出IllegalArgumentException
     */
    public String getFormatValue(int type, String format) {
        if (type < 0 || type >= REGS.length) {
            throw new IllegalArgumentException("No format type: " + type);
        }
        if (format == null || !format.matches(REGS[type])) {
            throw new IllegalArgumentException("Not a format of type " + type + ": " + format);
        }
        // English symbols fix the grouping and decimal characters whatever the server locale is.
        // For example, type NUMBER with "#,##0.00" formats 1234.5678 as 1,234.57, and PERCENT with
        // "0.0%" turns 0.1234 into 12.3%.
        return new DecimalFormat(format, new DecimalFormatSymbols(Locale.ENGLISH)).format(SAMPLES[type]);
    }
}
