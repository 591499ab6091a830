// Stand-in for the host's chart painter: holds the chart's computed data; it draws nothing.
package com.fr.base.chart;

public class BaseChartPainter {

    private String id;
    private String chartType;
    private int width;
    private int height;
    private Object[] categories;
    private String[] seriesNames;
    private Object[][] seriesValues;

    public BaseChartPainter(String chartType, int width, int height, Object[] categories, String[] seriesNames, Object[][] seriesValues) {
        this.chartType = chartType;
        this.width = width;
        this.height = height;
        this.categories = categories;
        this.seriesNames = seriesNames;
        this.seriesValues = seriesValues;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

    public String getChartType() {
        return chartType;
    }

    public Object[] getCategories() {
        return categories;
    }

    public String[] getSeriesNames() {
        return seriesNames;
    }

    public Object[][] getSeriesValues() {
        return seriesValues;
    }
}
