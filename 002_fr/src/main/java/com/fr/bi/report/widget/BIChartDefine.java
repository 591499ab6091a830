/*
 * Immutable serializable pair of chart content and chart type codes, both fixed at construction.
 */
package com.fr.bi.report.widget;

import java.io.Serializable;

/**
 * 图表的种类:图表大类(柱,折线,条...)和它的第几种样式
 */
public class BIChartDefine implements Serializable {

    private static final long serialVersionUID = -1528096016224420542L;
    private int chartContent;
    private int chartType;

    public BIChartDefine(int chartContent, int chartType) {
        this.chartContent = chartContent;
        this.chartType = chartType;
    }

    public int getChartContent() {
        return chartContent;
    }

    public int getChartType() {
        return chartType;
    }
}
