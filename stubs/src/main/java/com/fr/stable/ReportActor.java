// Stand-in for the host's ordinary execution kinds: every sheet becomes a result sheet in a result workbook.
package com.fr.stable;

import com.fr.base.chart.BaseChartPainter;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.base.BIWorkBookExecuter;
import com.fr.report.core.base.WorkBookExecuter;
import com.fr.report.core.executer.AnalyExecuter;
import com.fr.report.core.executer.SequenceExecuter;
import com.fr.report.block.ResultBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultPolySheet;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.WorkSheet;

import java.util.Map;

public class ReportActor implements Actor {

    private String type;

    public ReportActor(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * bi给分析结果工作簿, 其余给普通的结果工作簿
     */
    public WorkBookExecuter createWorkBookExecuter(WorkBook book, Map parameters) {
        if ("bi".equals(type)) {
            return new BIWorkBookExecuter(book, parameters);
        }
        return new BookExecuter(book, parameters, this);
    }

    /**
     * 分页看时行式报表按需算
     */
    public boolean canCalculateOnDemand() {
        return "page".equals(type);
    }

    /**
     * bi把各块拼成分析报表, 其余拼成普通的聚合结果
     */
    public SequenceExecuter createPolySequenceExecuter(PolyWorkSheet sheet, Map parameters, Actor actor) {
        if ("bi".equals(type)) {
            return new AnalyExecuter(sheet, parameters);
        }
        return new BlockSequence(sheet, parameters, actor);
    }

    public ResultChartBlock getChartBlock4Ploy(BaseChartPainter painter) {
        return new ResultChartBlock(painter);
    }

    /**
     * view(数据分析)的结果是分析报表, 格子可以查回它的分组和父格
     */
    public ResultECReport createResultECReport() {
        if ("write".equals(type)) {
            return new com.fr.report.report.ResultWriteECReport();
        }
        return "view".equals(type) ? new AnalysisRWorkSheet() : new ResultECReport();
    }

    public boolean willPreCalculate() {
        return "page".equals(type);
    }

    public boolean shouldNotBeScale() {
        return "write".equals(type);
    }

    static class BookExecuter extends WorkBookExecuter {
        private Actor actor;

        BookExecuter(WorkBook book, Map parameters, Actor actor) {
            super(book, parameters);
            this.actor = actor;
        }

        public Actor getExeType() {
            return actor;
        }

        public ResultReport execute(int i, TemplateReport report) {
            ResultReport res = report.execute(parameterMap, actor);
            if (res != null) {
                addResult(i, res);
            }
            return res;
        }

        /**
         * 没有结果的行式报表sheet这时按需算; 没有结果的sheet(如看不到的)名字还在, 结果为null
         */
        public ResultWorkBook result() {
            ResultWorkBook book = actor instanceof ReportActor && "write".equals(((ReportActor) actor).getType())
                    ? new com.fr.main.workbook.WriteWorkBook(parameterMap)
                    : actor.willPreCalculate() ? new PageRWorkBook(parameterMap) : new ResultWorkBook(parameterMap);
            dealWithExecutedAttr(book);
            for (int i = 0; i < reslist.size(); i++) {
                ResultReport res = (ResultReport) reslist.get(i);
                TemplateReport tpl = workBook.getTemplateReport(i);
                if (res == null && actor.canCalculateOnDemand() && tpl instanceof WorkSheet
                        && ((WorkSheet) tpl).getLayerReportAttr() != null) {
                    res = tpl.execute(parameterMap, actor);
                }
                book.addReport(workBook.getReportName(i), res);
            }
            return book;
        }

        /**
         * 不排依赖, 按顺序一张张算
         */
        public ResultWorkBook execute() {
            for (int i = 0; i < reslist.size(); i++) {
                execute(i, workBook.getTemplateReport(i));
            }
            return result();
        }
    }

    static class BlockSequence extends SequenceExecuter {
        private Actor actor;

        BlockSequence(PolyWorkSheet sheet, Map parameters, Actor actor) {
            super(sheet, parameters);
            this.actor = actor;
        }

        public ResultReport result() {
            ResultPolySheet sheet = new ResultPolySheet();
            for (int i = 0; i < reslist.size(); i++) {
                if (reslist.get(i) != null) {
                    sheet.addBlock((ResultBlock) reslist.get(i));
                }
            }
            return sheet;
        }

        public Actor getExeType() {
            return actor;
        }
    }
}
