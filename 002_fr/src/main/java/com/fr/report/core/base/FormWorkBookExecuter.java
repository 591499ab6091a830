/*
 * Form-mode counterpart that executes every sheet with a FormActor and gathers the results into a
 * FormRWorkBook. execute(i, report) stores a non-null result at slot i, execute() runs all sheets
 * and then assembles, and result() only assembles. Unlike the BI executer, assembly adds every
 * slot, including null ones, cast to FormECReport.
 */
package com.fr.report.core.base;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.FormRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.FormECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.FormActor;

import java.util.Map;

/**
 * form使用的计算器.
 */
public class FormWorkBookExecuter extends WorkBookExecuter {
	
	public FormWorkBookExecuter(WorkBook wb, Map parameter) {
		super(wb, parameter);
	}

	@Override
	public Actor getExeType() {
		// A new FormActor is returned on every call.
		return new FormActor();
	}

	@Override
	public ResultReport execute(int i, TemplateReport report) {
		FormECReport res = (FormECReport) report.execute(this.parameterMap, new FormActor());
		if(res != null){
			this.reslist.set(i, res);
		}
		return res;
	}

	@Override
	public ResultWorkBook result() {
		FormRWorkBook tb = null;
        tb = new FormRWorkBook(this.parameterMap);
		
		this.dealWithExecutedAttr(tb);
		for (int i = 0, size = this.reslist.size(); i < size; ++i) {
			// Each slot must hold a FormECReport or null; null slots are still passed to
			// addReport.
			tb.addReport(this.workBook.getReportName(i), (FormECReport)this.reslist.get(i));
		}
		return tb;
	}

	@Override
	public ResultWorkBook execute() {
		this.executeAllReports();
		FormRWorkBook tb = null;
        tb = new FormRWorkBook(this.parameterMap);
		this.dealWithExecutedAttr(tb);
		for (int i = 0, size = this.reslist.size(); i < size; ++i) {
			tb.addReport(this.workBook.getReportName(i), (FormECReport)this.reslist.get(i));
		}
		return tb;
	}

	/**
	 * 执行所有report.
	 */
	private void executeAllReports() {
		for (int i = 0, size = this.nameListMap.size(); i < size; ++i) {
            ResultReport res = ((TemplateReport) this.nameListMap.getByIndex(i)).execute(this.parameterMap,
					new FormActor());
			if (null != res) {
				this.reslist.set(i, res);
            }
        }
	}

}
