/*
 * A mutable holder for one scheduled task's settings: name and description, trigger, transmitted
 * parameters, repeat values, output, report path, show type, a transfer string, and the execution
 * condition as a type code plus a formula and a class name. It stores exactly what it is given and
 * validates, defaults or derives nothing. The int fields stay 0 until they are set.
 */
package com.fr.schedule.util;

import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.web.platform.TransmitParameters;

public class TaskConfig {
	private String name;
	private String description;
	private ITrigger iTrigger;
	private TransmitParameters taskParameters;
	private String repeatTime; // 重复次数
	private String repeatTimes; // 重复间隔
	private ScheduledOutput scheduledOutput;
	private String reportletPath;
	/**
	 * Left at 0 until set, which equals ScheduleConstants.ShowType.WRITE.
	 */
	private int showType;
	private String transfer;
	/**
	 * Left at 0 until set, which equals ScheduleConstants.ExecuteType.NOLIMIT. Which of
	 * executeFormula or executeClass applies is not decided here, and both can be set together.
	 */
	private int executeType;
	private String executeFormula;
	private String executeClass;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * With a lower-case i after get, bean introspection names this property iTrigger, which
	 * matches ScheduleConstants.ITRIGGER. Renaming the method getITrigger would change that
	 * property name to ITrigger.
	 */
	public ITrigger getiTrigger() {
		return iTrigger;
	}

	public void setiTrigger(ITrigger iTrigger) {
		this.iTrigger = iTrigger;
	}

	public TransmitParameters getTaskParameters() {
		return taskParameters;
	}

	public void setTaskParameters(TransmitParameters taskParameters) {
		this.taskParameters = taskParameters;
	}

	public String getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(String repeatTime) {
		this.repeatTime = repeatTime;
	}

	public String getRepeatTimes() {
		return repeatTimes;
	}

	public void setRepeatTimes(String repeatTimes) {
		this.repeatTimes = repeatTimes;
	}

	public ScheduledOutput getScheduledOutput() {
		return scheduledOutput;
	}

	public void setScheduledOutput(ScheduledOutput scheduledOutput) {
		this.scheduledOutput = scheduledOutput;
	}

	public String getReportletPath() {
		return reportletPath;
	}

	public void setReportletPath(String reportletPath) {
		this.reportletPath = reportletPath;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getTransfer() {
		return transfer;
	}

	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}

	public int getExecuteType() {
		return executeType;
	}

	public void setExecuteType(int executeType) {
		this.executeType = executeType;
	}

	public String getExecuteFormula() {
		return executeFormula;
	}

	public void setExecuteFormula(String executeFormula) {
		this.executeFormula = executeFormula;
	}

	public String getExecuteClass() {
		return executeClass;
	}

	public void setExecuteClass(String executeClass) {
		this.executeClass = executeClass;
	}

}
