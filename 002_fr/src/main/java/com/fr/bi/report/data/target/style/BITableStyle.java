/*
 * Supplies two shared styles for analysis table cells, chosen either by a flag or by the runtime
 * type of the value.
 */
package com.fr.bi.report.data.target.style;

import com.fr.base.Style;
import com.fr.report.cell.cellattr.CellGUIAttr;

import java.text.DecimalFormat;

/**
 * 分析表格的默认样式:维度格子左对齐,数字右对齐两位小数
 */
public class BITableStyle {

    private static final int LEFT = 2;
    private static final int RIGHT = 4;

    private Style dimensionStyle = Style.DEFAULT_STYLE.deriveHorizontalAlignment(LEFT);
    /**
     * #0.## keeps at least one integer digit and up to two decimals, so 3.456 shows as 3.46 and
     * 2.0 as 2.
     */
    private Style numberStyle = Style.DEFAULT_STYLE.deriveHorizontalAlignment(RIGHT).deriveFormat(new DecimalFormat("#0.##"));
    private CellGUIAttr cellAttr = new CellGUIAttr(0);

    public Style getDimensionCellStyle(boolean isNumber) {
        return isNumber ? numberStyle : dimensionStyle;
    }

    public Style getNumberCellStyle(Object value) {
        return value instanceof Number ? numberStyle : dimensionStyle;
    }

    public CellGUIAttr getCellAttr() {
        return cellAttr;
    }
}
