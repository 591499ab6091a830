/*
 * Runs one chart block of a multi-block report. The constructor picks the report's name to use as
 * a chart ID prefix and gives the calculator the workbook and the parameters. getTimestamp is the
 * first phase: it registers the table data the chart needs with the parent executer, adds the
 * report namespace and returns the start time. getBlock is the second phase: it builds the chart
 * painter, wraps it in a result block and then releases its state. getBlock clears the block, the
 * calculator and the parent, so each instance serves a single run.
 */
package com.fr.report.core.poly;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartPainter;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.executor.DataModelSupport;
import com.fr.report.core.formula.ChartContext;
import com.fr.report.core.formula.ParameterNameSpace;
import com.fr.report.core.formula.ReportNameSpace;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.script.Calculator;
import com.fr.stable.Actor;

import java.util.List;
import java.util.Map;

/**
 * 图表报表块的执行器
 */

public class ChartBlockExecuter extends DataModelSupport {

	protected PolyChartBlock chartBlock;

	private TemplateReport report;

	protected PolyExecuter parentExecuter;
	//所在报表的名称，用作图表ID的前缀
	protected String reportName;

	public ChartBlockExecuter(TemplateReport report, PolyChartBlock block,
			Map parameters, PolyExecuter parentExecuter) {
		super(parameters);
		for (int i = 0; i < report.getBook().getReportCount(); i++) {
			if (report.getBook().getReport(i) == report) {
				reportName = report.getBook().getReportName(i);
				break;
			}
		}
		if (reportName == null) {
			reportName = report.hashCode() + "";
		}

		this.report = report;
		this.chartBlock = block;
		this.parentExecuter = parentExecuter;
		calculator = Calculator.createCalculator();
		calculator.setAttribute(TableDataSource.class, report.getBook());

		calculator.pushNameSpace(ParameterNameSpace.create(parameters));
	}

	@Override
	public long getTimestamp(Actor actor) {
		long start = System.currentTimeMillis();

		List currentTableNameList = chartBlock.getChartCollection()
				.buidExecuteSequenceList(calculator);
		if (currentTableNameList != null && parentExecuter != null) {
			// Dependencies are reported only when a parent executer exists and the chart gave back
			// a list of table names.
			parentExecuter.markDependents(currentTableNameList, this);
		}

		/* 设置自由变量 */
		calculator.setAttribute(Report.class, report);

		ChartContext context = new ChartContext(report, null, calculatorMap, parentExecuter);

		calculator.pushNameSpace(new ReportNameSpace(context));
		return start;
	}

	@Override
	public ResultBlock getBlock(Actor actor, long timestamp) {
		BaseChartPainter painter = chartBlock.getChartCollection().createChartPainterJustTableDataAndDealFormual(calculator,
				300, 400);
		// The ID is the report name followed by the block name, which keeps charts from different
		// reports apart.
		painter.setID(reportName + chartBlock.getBlockName());
		ResultChartBlock rcb = actor
					.getChartBlock4Ploy(painter);

		try {
			chartBlock.cloneWidthoutCC(rcb);
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}

		// timestamp is the value getTimestamp returned, so the logged time covers both phases.
		this.releaseResources(timestamp);

		return rcb;
	}

	protected void releaseResources(long timestamp) {
		this.releaseAll();		
		
		this.chartBlock = null;
		this.calculator = null;
		this.calculatorMap = null;
		this.parentExecuter = null;
		
		long end = System.currentTimeMillis();

		FRContext.getLogger().info(
				Inter.getLocText(new String[] {
						"INFO-End_Executing_Report", "INFO-Time_Taken" })
						+ ":" + (end - timestamp) + "ms!");
	}
}
