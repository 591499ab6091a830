/*
 * Runs one chart block of a poly report in two phases driven by a PolyExecuter. The constructor
 * resolves the sheet's name and prepares a calculator with the workbook as table data source and
 * the parameters as a name space. execute4Expand registers the chart's dependencies and pushes a
 * cell-reference name space. execute4Poly then computes the chart data, builds the result block
 * and calls release. Release nulls the block, calculator and executer, so each instance runs only
 * once, with execute4Expand first.
 */
package com.fr.report.core.executer;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartPainter;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.base.ReportContext;
import com.fr.report.core.box.CellReferenceNameSpace;
import com.fr.report.core.box.ExpandContext;
import com.fr.report.core.box.NameSpaceUtils;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.script.Calculator;
import com.fr.stable.Actor;

import java.util.List;
import java.util.Map;

/**
 * Description : 图表块执行器
 */
public class ChartBlockExecuter extends ReportContext {



    /**
     * 图表块
     */
    protected PolyChartBlock tplBlock;

    protected PolyExecuter bsExecuter;


    /**
     * report名字
     */
    protected String reportName;
    /**
     * 模板报表
     */
    private TemplateReport report;

    /**
     * 构造函数
     *
     * @param tplBlock 图表块
     * @param map      参数
     * @param bsExec   块执行器
     */
    public ChartBlockExecuter(TemplateReport tbook, PolyChartBlock tplBlock, Map map, PolyExecuter bsExec) {
        super(map);
        // The sheet is found in its workbook by identity, not equals, and the first match supplies
        // the name.
        for (int i = 0; i < tbook.getBook().getReportCount(); i++) {
            if (tbook.getBook().getReport(i) == tbook) {
                reportName = tbook.getBook().getReportName(i);
                break;
            }
        }
        // A sheet not listed in its book falls back to its hash code as text, so chart IDs still
        // get a non-null prefix.
        if (reportName == null) {
            reportName = tbook.hashCode() + "";
        }
        this.report = tbook;
        this.tplBlock = tplBlock;
        this.bsExecuter = bsExec;
        this.calculator = Calculator.createCalculator();
        this.calculator.setAttribute(TableDataSource.class, tbook.getBook());
        this.calculator.pushNameSpace(NameSpaceUtils.createNameSpace(map));
    }


    @Override
    public long execute4Expand(Actor shell) {
        // 开始时间，release时计算耗时
        long startTime = System.currentTimeMillis();
        List sequenceList = this.tplBlock.getChartCollection().buidExecuteSequenceList(this.calculator);
        // Dependencies are handed to the poly executer only when both the sequence list and the
        // executer exist; a standalone chart skips this step.
        if (sequenceList != null && this.bsExecuter != null) {
            this.bsExecuter.markDependents(sequenceList, this);
        }

        this.calculator.setAttribute(Report.class, this.report);
        // The context gets the template report, no second argument, the parameters and the poly
        // executer, so chart formulas can resolve cell references of other blocks.
        ExpandContext ec = new ExpandContext(this.report, null, this.parameterMap, this.bsExecuter);
        this.calculator.pushNameSpace(new CellReferenceNameSpace(ec));
        return startTime;
    }

    /**
     * 完成图表计算
     *
     * @param shell     Actor执行者
     * @param beginTime 开始执行的时间
     * @return 结果图表块
     */
    @Override
    public ResultBlock execute4Poly(Actor shell, long beginTime) {
        //计算出表格数据
        BaseChartPainter chartPainter = this.tplBlock.getChartCollection().
                createChartPainterJustTableDataAndDealFormual(this.calculator, 300, 400);
        // The ID joins sheet name and block name with no separator, e.g. "Sheet1" and "chart1"
        // give "Sheet1chart1".
        chartPainter.setID(this.reportName + this.tplBlock.getBlockName());
        ResultChartBlock resultBlock = shell.getChartBlock4Ploy(chartPainter);
        try {
            // A clone failure is only logged; the result block is still released and returned.
            this.tplBlock.cloneWidthoutCC(resultBlock);
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        this.release(beginTime);
        return resultBlock;
    }

    /**
     * Table data is released before the references are dropped. The logged time runs from the
     * value execute4Expand returned, so it covers both phases.
     */
    protected void release(long beginTime) {
        this.releaseTableData();
        this.tplBlock = null;
        this.calculator = null;
        this.parameterMap = null;
        this.bsExecuter = null;

        long endTime = System.currentTimeMillis();
        FRContext.getLogger().info(Inter.getLocText(new String[]{"INFO-End_Executing_Report", "INFO-Time_Taken"})
                + ":" + (endTime - beginTime) + "ms!");
    }


}
