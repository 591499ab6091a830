/*
 * Executes a workbook sheet by sheet while resolving references between sheets. The constructor
 * sets up one scheduling slot per sheet, keyed by sheet name. executeWorkBook creates the actor's
 * WorkBookExecuter, runs executeAll, then returns that executer's assembled result and drops it.
 * executeAll hands sheets that are not element cases straight to the executer, or marks them done
 * when hidden by privilege, and wraps element-case sheets in an ExpandContext. The inherited
 * scheduling loop then computes the wrapped sheets, and each result reaches the executer through
 * addResult.
 */
package com.fr.report.core.base;

import com.fr.cache.list.IntList;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.privilege.PrivilegeManager;
import com.fr.report.core.box.ExpandContext;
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

/**
 * 处理报表之间依赖关系的调度, 比如元素计算顺序.
 */
public class DependencyWorkBookExecuter extends DependencyScheduler {

	private WorkBook book;    // 按阶段执行的WorkBook.
    private WorkBookExecuter executer;

	public DependencyWorkBookExecuter(WorkBook book, Map newAttrMap) {
        // With a null book the lists stay null and executeWorkBook returns null without running
        // anything.
        if(book != null){
            int coresize = book.getReportCount();
			this.nameMap = new ListMap(coresize);
			this.stateList = new IntList(coresize);
			this.elementList = new ArrayList(coresize);
			this.dependencyFlags = new ArrayList(coresize);
			this.costList = new ArrayList(book.getReportCount());
			for(int i = 0; i < coresize; i++){
				TemplateReport tplWorkSheet = book.getTemplateReport(i);
                this.nameMap.put(book.getReportName(i), tplWorkSheet);
                this.stateList.add(STATE_NOT_STARTED);
                this.elementList.add(null); // 要晚一些运行才能放入
                // A zeroed flag row sized to the sheet count, so any sheet can be flagged as a
                // dependency.
                this.dependencyFlags.add(new int[coresize]);
                this.costList.add(null);
			}
		}
        this.book = book;
        this.dependencyMap = newAttrMap;
	}

	/**
	 * execute.
	 * 
     * @param actor 执行器类型
	 * @return 计算后的结果
	 */
	public ResultWorkBook executeWorkBook(Actor actor) {
		if (this.book == null) {
			return null;
		}
        // A fresh executer per run; getResultElementCase reads from it and returns null whenever
        // no run is in progress.
        this.executer = actor.createWorkBookExecuter(this.book, this.dependencyMap);
		this.executeAll();
		try {
			return this.executer.result();
		} finally {
			this.executer = null;
		}
	}
	private void executeAll() {
        for (int i = 0, size = this.nameMap.size(); i < size; ++i) {
			TemplateReport tplReport = (TemplateReport) this.nameMap.getByIndex(i);
			// currentIndex must be set before prepareReport, which stores the new context at this
			// index.
			this.currentIndex = i;
			ResultReport res = null;
			if(!tplReport.isElementCaseReport()){
				// 权限处理
                String[] roles = PrivilegeManager.getRoleFromCalculator(Calculator.createCalculator());
                boolean isInvisible = tplReport.getWorkSheetPrivilegeControl().checkInvisible(roles);
                if(isInvisible){
                    // A hidden sheet is marked done so the scheduler never picks it up, and it
                    // gets no result.
                    this.stateList.set(this.currentIndex, STATE_DONE);
                } else {
                    // 非ElementCase类型, 直接在executer中处理.
                    res = executer.execute(this.currentIndex, tplReport);
                }
            } else {
                // ElementCase类型, 处理调度上下文.
                prepareReport(executer.getExeType(), tplReport);
            }

            // Element-case sheets stay NOT_STARTED here and are computed by the loop below; a
            // non-element-case sheet whose result is null also stays NOT_STARTED, but its empty
            // slot makes findNextPending skip it.
            if(null != res){// 已算出结果, 标记为完成
                this.stateList.set(this.currentIndex, STATE_DONE);
            }
		}
		while(this.findNextPending()) {
			this.executeAndRelease(getCurrentElement());
		}
	}

    @Override
    protected long computeCost(ReportContext expandContextHandler){
        // The base ReportContext returns the current time in milliseconds here; an empty slot
        // costs 0.
        return expandContextHandler == null ? 0 : expandContextHandler.execute4Expand(this.executer.getExeType());
    }

    @Override
    protected void runElement(ReportContext expandContextHandler, long cost) {
        // Uses currentIndex, which markDependents has pointed at the nested sheet when running a
        // dependency early.
        this.executer.addResult(currentIndex, expandContextHandler.execute4ECReport(executer.getExeType(), cost));
    }

    @Override
    protected void runDeferred(int index) {
        ReportContext expandContextHandler = (ReportContext)elementList.get(index);
        // Reuses the cost saved by executeAndRelease before the sheet was blocked.
        this.executer.addResult(index, expandContextHandler.execute4ECReport(executer.getExeType(), ((Long)this.costList.get(index)).longValue()));
    }

    @Override
    protected String getNameAt(List dependencyList, int idx){
        // Each dependency entry must be a SheetIntervalLiteral; its sheet name is the key looked
        // up in nameMap.
        return ((SheetIntervalLiteral)dependencyList.get(idx)).getSheetName();
    }

    /**
	 * 获得已经初始化了ElementCase的一个具体的Report对象.
	 * @param index 序号
	 * @return ElementCase报表对象
	 */
    @Override
    public TemplateElementCase getTemplateElementCase(int index){
        // Returns null for sheets that are not element cases.
        TemplateReport tplReport = (TemplateReport)nameMap.getByIndex(index);
        
        if(tplReport.isElementCaseReport()){//如果是reportlet的话, 因为tplReport就是elementcase.
            return (TemplateElementCase)tplReport;
        }
        return null; // 找不到就拉倒.
    }

    /**
	 * 获得指定序号的计算结果.
	 * @param index 序号
	 * @return 计算结果, 没有执行器时为null
	 */
    @Override
    public ResultElementCase getResultElementCase(int index) {
        if(this.executer != null){
            return this.executer.getResultByIndex(index);
        }
        return null;
    }

    /**
	 * Setup context, in order to put them to other elements.
	 *
	 * 
	 * @param actor 执行器类型
	 * @param ecReport The original report.
	 */
	private void prepareReport(Actor actor, TemplateReport ecReport){
		TemplateReport forprepareElement;
		try {
			// A clone is prepared so the template sheet itself is not changed; element-case
			// reports must be WorkSheets, and a failed clone surfaces as a RuntimeException.
			forprepareElement = (WorkSheet)ecReport.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		// Defaults to an empty map so the context is never given null.
		if (this.dependencyMap == null) {
			this.dependencyMap = Collections.EMPTY_MAP;
		}
		
		// 不能按需计算或者没有行式报表属性时, 才创建扩展上下文.
		if(!(actor.canCalculateOnDemand() && ((WorkSheet)forprepareElement).getLayerReportAttr() != null)){
			// When no context is created the slot stays null, the scheduler skips it and this
			// method stores no result for that sheet.
			ExpandContext h = new ExpandContext((WorkSheet)forprepareElement, this.dependencyMap, this, forprepareElement.getTableDataSource());
			this.elementList.set(currentIndex, h);
		}
	}
}
