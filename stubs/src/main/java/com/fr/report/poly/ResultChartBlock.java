// Stand-in for the host's executed chart block: the painter with the chart's computed data.
package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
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
     * 图表块写成一个div, 算好的分类和系列放在它的data-chart里
     */
    public com.fr.stable.html.Tag getTag(com.fr.web.core.HTMLWriter writer, com.fr.web.core.HTMLWriter.CellTagWriter cellWriter, int reportIndex, com.fr.stable.web.Repository repository) {
        return new com.fr.stable.html.Tag("div").cls("bi-chart").attr("data-chart", String.valueOf(getChartPainter()));
    }
}
