// Stand-in for the host's series column of chart data: a column, its shown name and how a category folds its values.
package com.fr.chart.chartdata;

import com.fr.data.util.function.DataFunction;

public class ChartSummaryColumn {

    private String name;
    private String customName;
    private DataFunction function;

    public ChartSummaryColumn(String name, String customName, DataFunction function) {
        this.name = name;
        this.customName = customName;
        this.function = function;
    }

    public String getName() {
        return name;
    }

    public String getCustomName() {
        return customName;
    }

    public DataFunction getFunction() {
        return function;
    }
}
