/*
 * Runs each sheet of a workbook through its BI computation and gathers the per-sheet results into
 * a BI analysis result workbook. execute(i, report) computes one sheet and stores a non-null
 * result at slot i of the inherited result list. execute() first runs every sheet and then
 * assembles, while result() only assembles what earlier calls stored. Both assembly paths copy
 * workbook attributes through dealWithExecutedAttr and skip null slots, so a sheet that produced
 * nothing is left out of the result.
 */
package com.fr.report.core.base;

import com.fr.main.bianalysis.BIAnalyResultWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.BIAnalyReport;
import com.fr.report.BITemplateReport;
import com.fr.report.poly.BIPolyWorkSheet;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;

import java.util.Map;

/**
 * bi使用的运行器. 计算report.
 */
public class BIWorkBookExecuter extends WorkBookExecuter {

	public BIWorkBookExecuter(WorkBook workbook, Map defaultParameter) {
		super(workbook, defaultParameter);
	}

	@Override
	public ResultReport execute(int i, TemplateReport report) {
		// The cast requires every report handed here to be a BIPolyWorkSheet; any other report
		// type fails with ClassCastException.
		BIAnalyReport res = ((BIPolyWorkSheet)report).execute4BI(this.parameterMap);
		if(res != null){
			this.reslist.set(i, res);
		}
		return res;
	}

	@Override
	public ResultWorkBook result() {
		BIAnalyResultWorkBook analyRworkBook = null;
		analyRworkBook = new BIAnalyResultWorkBook(this.parameterMap);
		this.dealWithExecutedAttr(analyRworkBook);
		int i = 0;
		for (int size = this.reslist.size(); i < size; ++i) {
			BIAnalyReport biReport = (BIAnalyReport) this.reslist.get(i);
			if(biReport != null){
				analyRworkBook.addReport(this.workBook.getReportName(i), biReport);
			}
		}
		return analyRworkBook;
	}

	@Override
	public Actor getExeType() {
		// BI execution is reported as the "view" actor.
		return ActorFactory.getActor("view");
	}

	@Override
	public ResultWorkBook execute() {
		executeAllReports();
		BIAnalyResultWorkBook analyRworkBook = null;
		analyRworkBook = new BIAnalyResultWorkBook(this.parameterMap);
		this.dealWithExecutedAttr(analyRworkBook);
		int i = 0;
		for (int size = this.reslist.size(); i < size; ++i) {
			BIAnalyReport res = (BIAnalyReport) this.reslist.get(i);
			if(res != null){
				analyRworkBook.addReport(this.workBook.getReportName(i), res);
			}
		}
		return analyRworkBook;
	}
	
	protected void executeAllReports() {
		for (int i = 0, size = this.nameListMap.size(); i < size; ++i) {
			// Same rule as above: every template in nameListMap must be a BITemplateReport.
			BIAnalyReport res = ((BITemplateReport) this.nameListMap.getByIndex(i)).execute4BI(this.parameterMap);
			if (null != res)
				this.reslist.set(i, res);
		}
	}

}
