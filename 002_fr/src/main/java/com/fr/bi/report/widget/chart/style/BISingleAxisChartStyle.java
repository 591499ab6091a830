/*
 * Chart style holding one legend position: parseJSON takes it from series_position when the key is
 * present, and dealWithStyle writes it to the plot.
 */
package com.fr.bi.report.widget.chart.style;

import com.fr.bi.data.BIConstant;
import com.fr.chart.chartattr.Plot;
import com.fr.json.JSONObject;

/**
 * 单数值轴图表的样式:图例(系列)的位置,BIConstant.CHARTSTYLE
 */
public class BISingleAxisChartStyle implements ChartStyle {

    /**
     * Defaults to bottom, so JSON without series_position keeps the legend down.
     */
    private int seriesPosition = BIConstant.CHARTSTYLE.SERICEPOSITION_DOWN;

    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("series_position")) {
            seriesPosition = jo.getInt("series_position");
        }
    }

    public void dealWithStyle(Plot plot) {
        plot.setLegendPosition(seriesPosition);
    }
}
