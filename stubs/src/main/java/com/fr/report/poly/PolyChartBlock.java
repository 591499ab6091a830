// Stand-in for the host's chart block of a poly sheet.
package com.fr.report.poly;

import com.fr.base.chart.BaseChartCollection;
import com.fr.report.core.base.ReportContext;
import com.fr.report.core.executer.ChartBlockExecuter;
import com.fr.report.core.executer.PolyExecuter;
import com.fr.report.report.TemplateReport;

import java.util.Map;

public class PolyChartBlock implements TemplateBlock {

    private String blockName;
    private BaseChartCollection chartCollection;

    public PolyChartBlock(String blockName, BaseChartCollection chartCollection) {
        this.blockName = blockName;
        this.chartCollection = chartCollection;
    }

    public String getBlockName() {
        return blockName;
    }

    public boolean isCells() {
        return false;
    }

    public BaseChartCollection getChartCollection() {
        return chartCollection;
    }

    public ReportContext createExecuter(TemplateReport report, Map parameters, PolyExecuter scheduler) {
        return new ChartBlockExecuter(report, this, parameters, scheduler);
    }

    /**
     * 把块自己的设置(不含图表)交给结果块
     */
    public void cloneWidthoutCC(ResultChartBlock result) throws CloneNotSupportedException {
        result.setBlockName(blockName);
    }
}
