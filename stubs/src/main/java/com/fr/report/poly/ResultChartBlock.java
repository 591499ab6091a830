// Stand-in for the host's executed chart block: the painter with the chart's computed data.
package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.block.AnalyPolyBlock;

public class ResultChartBlock implements AnalyPolyBlock {

    private BaseChartPainter painter;
    private String blockName;

    public ResultChartBlock(BaseChartPainter painter) {
        this.painter = painter;
    }

    public BaseChartPainter getChartPainter() {
        return painter;
    }

    public boolean isCells() {
        return false;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    /**
     * 图表块写成一个div, 算好的分类和系列(每个指标一个: 名字和各分类的值)以json放在它的data-chart里
     */
    public com.fr.stable.html.Tag getTag(com.fr.web.core.HTMLWriter writer, com.fr.web.core.HTMLWriter.CellTagWriter cellWriter, int reportIndex, com.fr.stable.web.Repository repository) {
        JSONArray series = new JSONArray();
        for (int i = 0; i < painter.getSeriesNames().length; i++) {
            series.put(new JSONObject().put("name", painter.getSeriesNames()[i]).put("values", new JSONArray(painter.getSeriesValues()[i])));
        }
        JSONObject chart = new JSONObject().put("categories", new JSONArray(painter.getCategories())).put("series", series);
        return new com.fr.stable.html.Tag("div").cls("bi-chart").attr("data-chart", HTMLExporter.escape(chart.toString()));
    }
}
