/*
 * Runs one scheduled SAP synchronisation task as a Quartz job. The task comes either from a
 * restarted task object in the job data or from the DAO by id. Every named transfer is looked up,
 * formula parameters are evaluated against the scheduled fire time, and all transfers run in one
 * PCSE call. On success the task's restart counter is reset; on failure the result is logged and
 * the task goes to SAPSynManager for a restart after its repeat interval. Runtime exceptions from
 * the setup are logged and rethrown, while checked ones are only logged.
 */
package com.fr.fs.schedule.job;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.transfer.cal.PCSE;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * JOB of SAPSyn Task
 *
 */
public class SAPSynJob implements Job {
	
	private FRLogger log = FRLogger.getLogger();
	
	/**
	 * Execute()
	 *
	 * JobExecutionContext context
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {		
		try {
			// Uses the scheduled fire time rather than the current time, so a late run still
			// evaluates $date against the planned moment.
			Date _now = context.getScheduledFireTime();
			JobDataMap dataMap = context.getMergedJobDataMap();
			Object obj = null;
			SAPSynTask sapSyntask = null;
			long taskId = dataMap.getLong("__task__");
			// 重启的任务直接从 context 中取得.
			if ((obj = dataMap.get("__restarttask__")) != null) {
				// A restarted task is used as is instead of being reloaded, so values already set
				// on that object, such as its restart count, stay in effect.
				sapSyntask = (SAPSynTask) obj;
			} else {
				// task directly get from DB.
				sapSyntask = (SAPSynTask) ScheduleContext.createDAOSession().load(SAPSynTask.class, taskId);
			}
			
			if (sapSyntask == null) {
				return;
			}
			String[] names = sapSyntask.getTransferNames();
			if (names == null) {
				log.error("[Schedule] SAPSynJob : Transfer Names is Null...");
				return;
			}
			SAPTransfer[] transfers = new SAPTransfer[names.length];
			// Every name must resolve before anything runs; one unknown name aborts the whole task
			// with no transfer executed and no restart scheduled.
			for(int i=0, len=names.length; i<len; i++) {
				transfers[i] = SAPTransferManager.getInstance().getSAPTransfer(names[i]);
				if (transfers[i] == null) {
					log.error("[Schedule] SAPSynJob : The transfer " + names[i] + " can not found...");
					return;
				}
			}
			log.info("[Schedule] The SAP Syn Task '" + sapSyntask.getName() + "' of " + this.showNames(names) + " starts!");
			this.executeTransfer(sapSyntask, transfers, _now);
		} catch(RuntimeException e) {
			ScheduleLogUtils.error(e);
			throw e;
		} catch(Exception e) {
			ScheduleLogUtils.error(e);
		}
	}
	
	/**
	 * Joins the names with commas for the log line, e.g. {"A","B"} gives "A,B".
	 */
	private String showNames(String[] names) {
		StringBuffer sb = new StringBuffer();
		for(int i=0, len=names.length; i<len; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(names[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Evaluates the task parameters and runs the transfers.
	 */
	private void executeTransfer(SAPSynTask task, SAPTransfer[] transfers, Date second) {
		
		Calculator calculator = this.initCalculator(second);
		Parameter[] ps = task.getParametersToArray();
		Map parameters = new HashMap();
		// Formula values are evaluated with the calculator that holds $date, and other values pass
		// through unchanged. One failing formula stops the task before any transfer runs, and no
		// restart is scheduled.
		for(int i=0, len=ps.length; i<len; i++) {
			Object value = ps[i].getValue();
			if (ps[i].getValue() instanceof Formula) {
				try{
					value = calculator.evalValue((Formula)value);
				} catch(Exception e) {
					log.error("[Schedule] The SAP Syn Task '" + task.getName() + "'s parameter(" + ps[i].getName() + ") cal error, task stop : " + e.getMessage(), e);
					return;
				}
			}
			parameters.put(ps[i].getName(), value);
		}
		try{
			PCSE.executeTransfer(transfers, parameters);
			String text = Inter.getLocText("Trans_SUCCESS");
			// A positive count marks a restarted run and is appended in brackets to the log text.
			if (task.getCounts() > 0) {
				text += ScheduleLogUtils.combineByBrackets("RESTART", task.getCounts());
			}
			log.sapSynInfo(task.getName(), text);
			// Resetting after success makes a later failure start counting restarts from zero
			// again.
			task.setCounts(0);
			
			log.info("[Schedule] The SAP Syn Task '" + task.getName() + "' has finished!");
		} catch(Exception e) {
			String text = Inter.getLocText("Trans_FAILED");
			if (task.getCounts() > 0) {
				text+= ScheduleLogUtils.combineByBrackets("RESTART", task.getCounts());
			}
			log.sapSynError(task.getName(), text, e);
			// The repeat time is a string of minutes converted to milliseconds, e.g. "5" gives
			// 5*60*1000 = 300000 ms before the restart.
			SAPSynManager.reStartTask(task, Integer.parseInt(task.getRepeatTime()) * 60 * 1000);
			ScheduleLogUtils.error(e);
		}
	}
	
	/**
	 * The calculator exposes only $date, bound to the same instant as the fire time.
	 */
	private Calculator initCalculator(Date second) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(second.getTime());
		Calculator calculator = Calculator.createCalculator();
		// date
		calculator.set("$date", cal.getTime());
		return calculator;
	}

}
