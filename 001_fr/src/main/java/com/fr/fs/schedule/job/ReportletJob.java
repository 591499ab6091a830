/*
 * Base Quartz job for template schedules. execute loads the task, either a task object from the
 * job data or by id from the platform database, checks the report path, then hands off to
 * executeReport. Subclasses use initCalculator, getExecuteParameter and checkExecuteFormula to
 * prepare parameter groups, and dealWithException to log a failure and retry through restartTask.
 * The fields hold per-run state that execute sets before executeReport runs.
 */
package com.fr.fs.schedule.job;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.schedule.entry.ScheduleManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.web.core.Reportlet;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 模板定时任务的JOB: 取得任务, 算出各组参数, 由子类执行模板
 */
public abstract class ReportletJob implements Job {

    protected FRLogger log = FRLogger.getLogger();
    // 各组参数(Map)
    protected List record_list;
    // 数组参数
    protected List arrayParaList;
    protected Reportlet reportlet;
    protected String reportPath;
    protected ScheduleTask scheduleTask;
    /**
     * Set from the context at the start of execute; initCalculator exposes it as $date.
     */
    protected Date scheduledFireTime;

    protected abstract void executeReport();

    /**
     * 重启的任务从context中取得, 否则从库中读
     */
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            scheduledFireTime = context.getScheduledFireTime();
            JobDataMap dataMap = context.getMergedJobDataMap();
            Object obj = dataMap.get(ScheduleConstants.__RESTARTTASK__);
            // A task object in the job data is used as is rather than reloaded, so its in-memory
            // state such as counts carries over.
            if (obj != null) {
                scheduleTask = (ScheduleTask) obj;
            } else {
                scheduleTask = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, dataMap.getLong(ScheduleConstants.__TASK__));
            }
            // If no task is found, the run ends without logging.
            if (scheduleTask == null) {
                return;
            }
            reportPath = scheduleTask.getReportletPath();
            if (StringUtils.isBlank(reportPath)) {
                logReportPathError();
                return;
            }
            logTipInfo();
            executeReport();
        } catch (RuntimeException e) {
            ScheduleLogUtils.error(e);
            throw e;
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
        }
    }

    /**
     * $date为计划执行的时刻
     */
    protected Calculator initCalculator() {
        Calculator calculator = Calculator.createCalculator();
        // Formulas see the planned fire time, not the moment the run actually starts.
        calculator.set("$date", scheduledFireTime);
        return calculator;
    }

    /**
     * 参数写错时没有参数
     */
    protected Parameter[] getExecuteParameter() {
        try {
            return scheduleTask.getParameters();
        } catch (Exception e) {
            log.error("[Schedule] The Task '" + scheduleTask.getName() + "' has bad parameters: " + e.getMessage(), e);
            return new Parameter[0];
        }
    }

    /**
     * 没有参数组时不执行; 有执行条件时只留下条件为真的参数组(公式可用该组的参数), 都不满足时不执行
     */
    protected boolean checkExecuteFormula(List records) {
        // Filtering happens only for the FORMULA type with a non-blank formula; otherwise the
        // records stay as they are and only the empty check applies.
        if (scheduleTask.getExecuteType() == ScheduleConstants.ExecuteType.FORMULA && StringUtils.isNotBlank(scheduleTask.getExecuteFormula())) {
            Formula formula = new Formula(scheduleTask.getExecuteFormula());
            // Removes from the caller's list in place, so the caller keeps only the remaining
            // groups.
            for (Iterator it = records.iterator(); it.hasNext(); ) {
                // A fresh calculator for each group, so names pushed for one group do not leak
                // into the next.
                Calculator calculator = initCalculator();
                ParameterMapNameSpace ns = ParameterMapNameSpace.create((Map) it.next());
                calculator.pushNameSpace(ns);
                Object value;
                try {
                    value = calculator.evalValue(formula);
                } catch (Exception e) {
                    log.error("[Schedule] The Task '" + scheduleTask.getName() + "': execute formula " + formula + " error: " + e.getMessage(), e);
                    // An evaluation error counts as false and drops that group.
                    value = Boolean.FALSE;
                }
                // Only Boolean.TRUE keeps a group; e.g. a formula giving 1 or the text true
                // removes it.
                if (!Boolean.TRUE.equals(value)) {
                    it.remove();
                }
            }
        }
        if (records.isEmpty()) {
            log.info("[Schedule] The Task '" + scheduleTask.getName() + "' has nothing to execute.");
            return false;
        }
        return true;
    }

    protected void dealWithException(Exception e) {
        log.scheduleError(scheduleTask.getName(), e.getMessage(), e);
        restartTask();
    }

    /**
     * 失败后隔repeatTimes分钟重新执行, 最多repeatTime次
     */
    protected void restartTask() {
        // Example: repeatTime 3 and repeatTimes 5 allow three retries, each 5 * 60 * 1000 = 300000
        // ms after the failure; counts is raised before rescheduling.
        int max = parse(scheduleTask.getRepeatTime());
        // A blank or non-numeric repeatTime gives max 0, so no retry happens.
        if (scheduleTask.getCounts() >= max) {
            return;
        }
        scheduleTask.setCounts(scheduleTask.getCounts() + 1);
        ScheduleManager.reStartTask(ScheduleManager.jobName(scheduleTask), ScheduleManager.TASK_GROUP, scheduleTask,
                parse(scheduleTask.getRepeatTimes()) * 60 * 1000L);
    }

    /**
     * Null, blank or non-numeric text yields 0; the catch also covers the exception from trim on
     * null.
     */
    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void logReportPathError() {
        log.error("[Schedule] The Task '" + scheduleTask.getName() + "' : Reportlet path is null.");
    }

    public void logTipInfo() {
        log.info("[Schedule] The Task '" + scheduleTask.getName() + "' of " + reportPath + " starts!");
    }
}
