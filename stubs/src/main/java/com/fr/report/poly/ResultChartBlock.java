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
}
