// Stand-in for the host's chart block of a poly sheet.
package com.fr.report.poly;

import com.fr.base.chart.BaseChartCollection;
import com.fr.report.core.base.ReportContext;
import com.fr.report.core.executer.ChartBlockExecuter;
import com.fr.report.core.executer.PolyExecuter;
import com.fr.report.report.TemplateReport;

import java.util.Map;

public class PolyChartBlock implements TemplateBlock, Cloneable {

    private String blockName;
    private BaseChartCollection chartCollection;

    public PolyChartBlock(String blockName, BaseChartCollection chartCollection) {
        this.blockName = blockName;
        this.chartCollection = chartCollection;
    }

    public PolyChartBlock() {
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public void setChartCollection(BaseChartCollection chartCollection) {
        this.chartCollection = chartCollection;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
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
        return createExecuter(report, parameters, (com.fr.report.core.A.C.A) scheduler);
    }

    /**
     * 执行器按块的种类给出, 图表块是图表执行器
     */
    public ReportContext createExecuter(TemplateReport report, Map parameters, com.fr.report.core.A.C.A context) {
        return new ChartBlockExecuter(report, this, parameters, (PolyExecuter) context);
    }

    /**
     * 把块自己的设置(不含图表)交给结果块
     */
    public void cloneWidthoutCC(ResultChartBlock result) throws CloneNotSupportedException {
        result.setBlockName(blockName);
    }
}
