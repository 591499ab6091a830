// Stand-in for the host's chart plot: its hyperlink and legend position; no painting.
package com.fr.chart.chartattr;

import com.fr.js.NameJavaScriptGroup;

public class Plot implements Cloneable {

    private NameJavaScriptGroup hotHyperLink;
    private int legendPosition;

    public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
        this.hotHyperLink = hotHyperLink;
    }

    public void setLegendPosition(int legendPosition) {
        this.legendPosition = legendPosition;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
