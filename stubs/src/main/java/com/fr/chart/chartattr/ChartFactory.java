// Stand-in for the host's chart gallery: the styles (plain, stacked) of a chart kind.
package com.fr.chart.chartattr;

public class ChartFactory {

    private ChartFactory() {
    }

    public static Chart[] getChartTypes(int content) {
        return new Chart[]{new Chart(content, 0), new Chart(content, 1)};
    }
}
