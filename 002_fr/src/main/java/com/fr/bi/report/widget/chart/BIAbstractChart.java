/*
 * Base for chart settings: dimension and target groups come from BIReportSetting, and an optional
 * style set by subclasses is applied to a plot through dealWithChartStyle.
 */
package com.fr.bi.report.widget.chart;

import com.fr.bi.report.data.BIReportSetting;
import com.fr.bi.report.widget.chart.style.ChartStyle;
import com.fr.chart.chartattr.Plot;

/**
 * 图表设置的公共部分:维度组,指标组(见BIReportSetting)和样式
 */
public abstract class BIAbstractChart extends BIReportSetting implements BIChartSetting {

    protected ChartStyle style;

    /**
     * 有样式时用到图表的绘图区上
     */
    protected void dealWithChartStyle(Plot plot) {
        if (style != null) {
            style.dealWithStyle(plot);
        }
    }
}
