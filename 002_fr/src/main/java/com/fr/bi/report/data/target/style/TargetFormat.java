/*
 * Holds a target's decimal and symbol display settings read from JSON, and hands both to
 * TargetStyleConstant to build a format string; -1 marks a setting that the JSON did not supply.
 */
package com.fr.bi.report.data.target.style;

import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

/**
 * 指标 显示规则
 */
public class TargetFormat implements JSONParser {
    private int decimal_format = -1, symbol_format = -1;

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("decimal_format")) {
            decimal_format = jo.getInt("decimal_format");
        }
        if (jo.has("symbol_format")) {
            symbol_format = jo.getInt("symbol_format");
        }
    }

    public String createFormatString() {
        return TargetStyleConstant.createFormatString(decimal_format, symbol_format);
    }
}
