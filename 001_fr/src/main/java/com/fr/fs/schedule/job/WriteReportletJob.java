/*
 * Runs a scheduled fill-in reportlet. Task parameters are evaluated into parameter maps, and the
 * template is read and executed once per map with the "write" actor. For each resulting workbook,
 * every sheet that has write attributes submits its data through them. Each successful record
 * writes a success line to the task log, and any exception goes to dealWithException.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.io.TemplateWorkBookIO;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.module.EngineModuleFactory;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.write.ReportWriteAttrProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class WriteReportletJob extends ReportletJob {
	
	protected void executeReport() {
		this.record_list = new ArrayList();
		this.arrayParaList = new ArrayList();
		reportlet = EngineModuleFactory.generateReportlet(reportPath);
		Calculator c = this.initCalculator();
		ScheduleUtils.calculatorParameters(this.getExecuteParameter(), c, this.record_list, this.arrayParaList);
		// When checkExecuteFormula fails, the job ends here before the template is read.
		if(!this.checkExecuteFormula(this.record_list)){
			return;
		}
		
		try{
			TemplateWorkBook wb = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), this.reportPath);
			File reportletFile = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportPath}));
			if(!reportletFile.exists()){
				log.error("[Schedule] WriteReportletJob . Not found reportlet: " + reportPath);
				return;
			}
			int len=this.record_list.size();
			for(int i=0; i<len; i++){
				// Executes the template with the record's parameter map and logs the execution
				// record.
				WriteWorkBook ret = (WriteWorkBook) (LogUtils.executeAndLogRecord(wb, this.reportPath , this.record_list.get(i), ActorFactory.getActor("write")));
				           // Submission gets an empty parameter map, not the record's values.
				           this.writeReportData(ret, wb, Collections.EMPTY_MAP);
				
				           String text = Inter.getLocText("Reporting-Schedule-Action") + ":" + Inter.getLocText("Successfully");
				// A positive count marks a restarted run and is appended in brackets; the count is
				// not reset here.
				if (this.scheduleTask.getCounts() > 0) {
					text += ScheduleLogUtils.combineByBrackets("RESTART", this.scheduleTask.getCounts());
				}
				log.scheduleInfo(this.scheduleTask.getName(), text);
			}
		} catch(Exception ex) {
	    	this.dealWithException(ex);
		}
		// Also reached after an exception has gone to dealWithException, so this line alone does
		// not mean success.
		log.info("[Schedule] WriteJob complete successfully.");

	}


	
	public void logReportPathError() {
		log.error("[Schedule] WriteReportletJob : Reporlet path is null.");
	}
	
	public void logTipInfo() {
		log.info("[Schedule] Start to write. ReportPath :" + this.reportPath);
	}
	
	/**
	 * Pairs write report i with template report i; the cast requires every template report to be a
	 * WorkSheet.
	 */
	private void writeReportData(WriteWorkBook ret, TemplateWorkBook wb, Map parameterMap)throws Exception{
		int size = wb.getReportCount();
		for (int i = 0; i < size; i++) {
			this.writeInnerReportData(ret.getWriteReport(i), (WorkSheet) wb.getTemplateReport(i), parameterMap);
		}
	}
	
	private void writeInnerReportData(WriteECReport ret, WorkSheet ws, Map parameterMap)throws Exception{
		ReportWriteAttrProvider pa = ws.getReportWriteAttr();
		// Sheets without write attributes are skipped, and nothing is submitted for them.
		if (pa == null) {
			return;
		}
		pa.submit(ret, ws.getTemplateWorkBook(), parameterMap);
	}

}
