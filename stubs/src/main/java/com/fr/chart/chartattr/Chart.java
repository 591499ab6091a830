// Stand-in for the host's chart: a kind (content and style number), a title, a plot and where its data come from.
package com.fr.chart.chartattr;

import com.fr.base.chartdata.TopDefinition;

public class Chart implements Cloneable {

    private int content;
    private int type;
    private String title;
    private Plot plot = new Plot();
    private TopDefinition filterDefinition;

    public Chart(int content, int type) {
        this.content = content;
        this.type = type;
    }

    public int getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Plot getPlot() {
        return plot;
    }

    public TopDefinition getFilterDefinition() {
        return filterDefinition;
    }

    public void setFilterDefinition(TopDefinition filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    public Object clone() throws CloneNotSupportedException {
        Chart chart = (Chart) super.clone();
        chart.plot = (Plot) plot.clone();
        return chart;
    }
}
