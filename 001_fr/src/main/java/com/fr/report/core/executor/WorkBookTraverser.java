/*
 * Executes a whole workbook in dependency order. executeBook creates the actor's executor, and
 * runAll makes a first pass where non-cell reports run at once, or are marked done when hidden for
 * the current role, while cell reports are cloned and wrapped in a ChartContext node. A second
 * pass then processes those nodes through the inherited state machine, storing each result in the
 * executor, whose result() builds the returned workbook. The executor field is set only during
 * executeBook.
 */
package com.fr.report.core.executor;

import com.fr.cache.list.IntList;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.privilege.PrivilegeManager;
import com.fr.report.core.formula.ChartContext;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WorkBookTraverser extends DependencyTraverser {

	private WorkBook workBook;
	private WorkBookExecutor executor;

	public WorkBookTraverser(WorkBook workBook, Map parameters) {
		// A null workbook leaves every list null, so executeBook returns null and indexOfName
		// returns -1.
		if (workBook != null) {
			int size = workBook.getReportCount();
			nameIndex = new ListMap(size);
			states = new IntList(size);
			nodes = new ArrayList(size);
			dependencies = new ArrayList(size);
			costs = new ArrayList(workBook.getReportCount());
			for (int i = 0; i < size; i++) {
				TemplateReport sheet = workBook.getTemplateReport(i);
				nameIndex.put(workBook.getReportName(i), sheet);
				states.add(STATE_READY);
				nodes.add(null);
				// Row i marks the reports that report i referenced while they were still running.
				dependencies.add(new int[size]);
				costs.add(null);
			}
		}
		this.workBook = workBook;
		this.parameters = parameters;
	}

	public ResultWorkBook executeBook(Actor actor) {
		if (this.workBook == null) {
			return null;
		}
		executor = actor.createWorkBookExecuter(workBook, parameters);
		this.runAll();
		try {
			return executor.result();
		} finally {
			// Cleared even when result() throws, so getResultElementCase returns null outside
			// executeBook.
			executor = null;
		}
	}

	/**
	 * 依次处理所有报表：非单元格报表直接执行，单元格报表先准备计算环境，最后按依赖顺序计算
	 */
	private void runAll() {
		final int count = nameIndex.size();
		for (int i = 0; i < count; i++) {
			TemplateReport sheet = (TemplateReport) nameIndex.getByIndex(i);
			currentIndex = i;
			ResultReport rslt = null;
			if (!sheet.isElementCaseReport()) {
				String[] rptRole = PrivilegeManager.getRoleFromCalculator(Calculator.createCalculator());
				if ( !sheet.getWorkSheetPrivilegeControl().checkInvisible(rptRole) ) {
					rslt = executor.execute(currentIndex, sheet);
				} else {
					// A hidden non-cell report is done without a result, so the second pass skips
					// it.
					states.set(currentIndex, STATE_DONE);
				}
			} else {
				// Cell reports stay ready here and are computed below once every node exists, so
				// markDependents can find nodes for sheets prepared later in this pass.
				this.prepareSheet(executor.getExeType(), sheet);
			}
			if (null != rslt) {
				states.set(currentIndex, STATE_DONE);
			}
		}
		while (nextPending()) {
			process(getCurrent());
		}
	}

	protected long computeCost(DataModelSupport current) {
		// The node's timestamp becomes its cost, which is later passed back to getReport2.
		return current == null ? 0 : current.getTimestamp(executor.getExeType());
	}

	protected void storeResult(DataModelSupport current, long cost) {
		executor.addResult(currentIndex, current.getReport2(executor.getExeType(), cost));
	}

	/**
	 * A blocked node's result is built with the cost saved when it first ran.
	 */
	protected void flushResult(int blockedIndex) {
		executor.addResult(blockedIndex,
				((DataModelSupport) nodes.get(blockedIndex)).getReport2(executor.getExeType(),
						((Long) costs.get(blockedIndex)).longValue()));
	}

	protected String nameAt(List refs, int index) {
		return ((SheetIntervalLiteral) refs.get(index)).getSheetName();
	}

	public TemplateElementCase getTemplateElementCase(int index) {
		TemplateReport sheet = (TemplateReport) nameIndex.getByIndex(index);
		if (sheet.isElementCaseReport()) {
			return (TemplateElementCase) sheet;
		}
		return null;
	}

	public ResultElementCase getResultElementCase(int index) {
		if (executor != null) {
			return executor.getResultByIndex(index);
		}
		return null;
	}

	private void prepareSheet(Actor exeType, TemplateReport sheet) {
		try {
			// The ChartContext gets its own copy rather than the workbook's sheet; cell reports
			// must be WorkSheets for the casts below.
			sheet = (WorkSheet) sheet.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		if (parameters == null) {
			parameters = Collections.EMPTY_MAP;
		}
		// With on-demand calculation and layer attributes present, no node is stored, and the slot
		// keeps a null node.
		if (!exeType.canCalculateOnDemand() || ((WorkSheet) sheet).getLayerReportAttr() == null) {
			ChartContext resolver = new ChartContext((WorkSheet) sheet, parameters, this, sheet.getTableDataSource());
			nodes.set(currentIndex, resolver);
		}
	}
}
