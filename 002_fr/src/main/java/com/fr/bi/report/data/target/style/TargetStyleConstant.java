/*
 * Builds DecimalFormat patterns from a decimal count and a symbol code.
 */
package com.fr.bi.report.data.target.style;

/**
 * 指标数字格式
 */
public class TargetStyleConstant {

    public static final int SYMBOL_NONE = 0;
    public static final int SYMBOL_PERCENT = 1;
    public static final int SYMBOL_THOUSANDS = 2;

    /**
     * decimal: 小数位数, -1为不限(最多两位); symbol: 0 无, 1 百分比, 2 千分位
     */
    public static String createFormatString(int decimal, int symbol) {
        // Examples: (2, thousands) gives #,##0.00, (-1, percent) gives 0.##%, (0, none) gives 0;
        // codes other than 1 and 2 act as none.
        StringBuffer sb = new StringBuffer(symbol == SYMBOL_THOUSANDS ? "#,##0" : "0");
        if (decimal < 0) {
            sb.append(".##");
        } else if (decimal > 0) {
            sb.append('.');
            for (int i = 0; i < decimal; i++) {
                sb.append('0');
            }
        }
        if (symbol == SYMBOL_PERCENT) {
            sb.append('%');
        }
        return sb.toString();
    }
}
