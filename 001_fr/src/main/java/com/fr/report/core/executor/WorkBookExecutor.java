/*
 * Base for executors that turn a template workbook and its parameters into a result workbook. init
 * builds a name-to-report map and a result list with one null slot per report, so results can be
 * set by index in any order. Subclasses fill those slots through execute or addResult and then
 * assemble them. dealWithExecutedAttr copies workbook-level table data and web, export and
 * XML-version attributes onto the result.
 */
package com.fr.report.core.executor;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 一个报表可以与多种数据结合以生成结果报表，但是一个报表最终能且只能与一种数据结合并生成结果报表。 因此一个报表就可以有多个结果报表。
 * 
 *
 */

public abstract class WorkBookExecutor {
	
	/**
	 * Pre-filled with nulls so set(index, ...) works for any report index from the start.
	 */
	protected List reslist;
	protected ListMap nameListMap = null;
	protected WorkBook workBook;
	protected Map parameterMap;
	 
    public WorkBookExecutor(WorkBook workBook, Map parameterMap){
        this.init(workBook, parameterMap);
    }
	public abstract ResultReport execute(int index,TemplateReport rt);
	public abstract ResultWorkBook execute();
	public abstract ResultWorkBook result();
	public abstract Actor getExeType();
	
	/**
	 * Called from the constructor; workBook must be non-null, since its report count sizes both
	 * collections.
	 */
	void init(WorkBook workBook, Map parameterMap) {
        this.workBook = workBook;
        this.parameterMap = parameterMap;
		int count = workBook.getReportCount();
		this.nameListMap = new ListMap(count);
		this.reslist = new ArrayList(count);
		for (int i = 0,len = count; i < len; i++) {
			this.reslist.add(null);
		}
    	for (int i = 0; i < count; i++) {
			TemplateReport sheet = workBook.getTemplateReport(i);
			nameListMap.put(workBook.getReportName(i), sheet);
		}
	}
	
	public void addResult(int index, ResultReport result){
		reslist.set(index, result);
	}
	/**
	 * 处理已经有内容的属性
     * @param rws 结果工作簿
     */
    protected void dealWithExecutedAttr(ResultWorkBook rws){
        // A null result workbook is ignored, so callers need not check before passing it.
        if(rws==null){
            return;
        } 
        Iterator tableNameIt=workBook.getTableDataNameIterator();
        while(tableNameIt.hasNext()){
            String tabelName=(String) tableNameIt.next();
            rws.putTableData(tabelName,workBook.getTableData(tabelName));
        }
        // Attributes are copied only when present, so the result workbook's own values stay
        // otherwise.
        if(workBook.getReportWebAttr()!=null){
            rws.setReportWebAttr(workBook.getReportWebAttr());
        }
        if(workBook.getReportExportAttr()!=null){
            rws.setReportExportAttr(workBook.getReportExportAttr());
        }
        if(workBook.getXmlVersion()!=null){
            rws.setXMLVersion(workBook.getXmlVersion());
        }
    }
	
	/**
	 * The stored result is cast, so the slot must hold a ResultElementCase or null.
	 */
	public ResultElementCase getResultByIndex(int cmtIndex){
		return (ResultElementCase) reslist.get(cmtIndex);
	}
}
