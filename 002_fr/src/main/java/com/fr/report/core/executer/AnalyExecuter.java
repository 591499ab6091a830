/*
 * Combines the per-block results of an analysis report run into one BIAnalyReport, copying the
 * template report's attributes onto it; getExeType selects the actor registered as "view".
 */
package com.fr.report.core.executer;

import com.fr.report.BIAnalyReport;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.report.ResultReport;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;

/**
 * 分析报表的序列执行器
 */
public class AnalyExecuter extends SequenceExecuter {

    private BIAnalyReport analyReport = null;

    public AnalyExecuter(PolyWorkSheet psheet, Map map) {
        super(psheet, map);
    }

    @Override
    public ResultReport result() {
        // The report is built once, on the first call, and the same instance is returned
        // afterwards, so results added to reslist later do not appear in it.
        if (this.analyReport == null) {
            this.analyReport = new BIAnalyReport();
            this.tplReport.copyReportAttr(this.analyReport);
            AnalyPolyBlock resBlock;
            for (int i = 0, size = this.reslist.size(); i < size; i++) {
                resBlock = (AnalyPolyBlock) this.reslist.get(i);
                this.analyReport.addBlock(resBlock);
            }
        }
        return this.analyReport;
    }

    @Override
    public Actor getExeType() {
        return ActorFactory.getActor("view");
    }
}
