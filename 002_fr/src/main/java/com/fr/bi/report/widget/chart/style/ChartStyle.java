/*
 * Contract for chart styles that are parsed from JSON and then applied to a Plot.
 */
package com.fr.bi.report.widget.chart.style;

import com.fr.chart.chartattr.Plot;
import com.fr.json.JSONParser;

public interface ChartStyle extends JSONParser {
    void dealWithStyle(Plot plot);
}
