/*
 * Parses an optional number format from JSON and applies it to numeric cells.
 */
package com.fr.bi.report.data.target.style;

import com.fr.bi.cube.engine.report.CBCell;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

import java.text.DecimalFormat;

/**
 * 指标的显示样式:数字格式
 */
public class TargetStyle implements JSONParser {

    private TargetFormat format;

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("format")) {
            format = new TargetFormat();
            format.parseJSON(jo.getJSONObject("format"));
        }
    }

    /**
     * 数字格子按指标的格式显示
     */
    public void changeCellStyle(CBCell cell) {
        // Cells holding non-numbers, or any cell when no format was parsed, keep their style;
        // otherwise the new style is derived from the cell's current one.
        if (format != null && cell.getValue() instanceof Number) {
            cell.setStyle(cell.getStyle().deriveFormat(new DecimalFormat(format.createFormatString())));
        }
    }
}
