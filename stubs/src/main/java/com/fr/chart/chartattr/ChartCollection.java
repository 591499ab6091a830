// Stand-in for the host's chart collection of a BI chart: its charts take their data from table data, not formulas.
package com.fr.chart.chartattr;

import java.util.ArrayList;
import java.util.List;

import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.script.Calculator;

public class ChartCollection extends BaseChartCollection {

    private List<Chart> charts = new ArrayList<Chart>();

    public ChartCollection(Chart chart) {
        super(String.valueOf(chart.getContent()), null, new String[0], new String[0]);
        charts.add(chart);
    }

    public int getChartCount() {
        return charts.size();
    }

    public Chart getChartWithIndex(int index) {
        return charts.get(index);
    }

    public List buidExecuteSequenceList(Calculator calculator) {
        return new ArrayList();
    }

    /**
     * 第一个图表的分类和系列从它的表数据算
     */
    public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height) {
        Chart chart = charts.get(0);
        if (!(chart.getFilterDefinition() instanceof MoreNameCDDefinition)) {
            return new BaseChartPainter(String.valueOf(chart.getContent()), width, height, new Object[0], new String[0], new Object[0][]);
        }
        MoreNameCDDefinition definition = (MoreNameCDDefinition) chart.getFilterDefinition();
        return new BaseChartPainter(String.valueOf(chart.getContent()), width, height, definition.createCategories(), definition.getSeriesNames(), definition.createSeriesValues());
    }
}
