/*
 * Abstract base for workbook executers: holds the template workbook, a name-to-template ListMap
 * and a result list with one slot per sheet, all aligned by sheet index. Subclasses fill slots
 * through execute(i, report) or addResult, then build a result workbook. dealWithExecutedAttr
 * copies table data and the web, export and XML version attributes into that result.
 * getResultByIndex lets the dependency scheduler read the results of sheets computed so far.
 */
package com.fr.report.core.base;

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
 * 计算用的中间类, 此处为全部计算, 调度可以在底下.
 */
public abstract class WorkBookExecuter {
	protected WorkBook workBook;
	protected List reslist;
	protected ListMap nameListMap = null;  
	protected Map parameterMap;
	
    public abstract ResultReport execute(int i, TemplateReport report);
    public abstract ResultWorkBook execute();
    public abstract ResultWorkBook result();
    
    public abstract Actor getExeType();
    

	public WorkBookExecuter(WorkBook book, Map defaultParameter) {
        init(book, defaultParameter);
	}

	/**
	 * The book must not be null: its report count sizes every structure here.
	 */
	void init(WorkBook book, Map defaultParameter) {
        this.workBook = book;
        this.parameterMap = defaultParameter;
        //为了速度， 赋予ArrayList和ListMap 初始容量
        int coreSize = book.getReportCount();
        this.nameListMap = new ListMap(coreSize);
        this.reslist = new ArrayList(coreSize);
        // Pre-filling with nulls lets set(i, ...) work for any index from 0 to the report count
        // minus one.
        int i = coreSize;
        while (i-- > 0) {
        	this.reslist.add(null);
        }

        i = 0;
        for (int size = coreSize; i < size; ++i) {
        	TemplateReport tplWorkSheet = book.getTemplateReport(i);
            this.nameListMap.put(book.getReportName(i), tplWorkSheet);
        }
	}

	/**
	 * The index must lie within the report count; otherwise set throws IndexOutOfBoundsException.
	 */
	public void addResult(int index, ResultReport result) {
		this.reslist.set(index, result);
	}
	protected void dealWithExecutedAttr(ResultWorkBook rbook) {
		if (rbook == null) {
			return;
		}
        Iterator mapNameIt = this.workBook.getTableDataNameIterator();
        //把模板中的数据源加到结果工作簿中
        while (mapNameIt.hasNext()) {
             String _name = (String)mapNameIt.next();
             rbook.putTableData(_name, workBook.getTableData(_name));
        }
        // Null attributes are not copied, so the result workbook keeps its own values for them.
        if (this.workBook.getReportWebAttr() != null ) {
			rbook.setReportWebAttr(this.workBook.getReportWebAttr());
		}
        if (this.workBook.getReportExportAttr() != null) {
			rbook.setReportExportAttr(this.workBook.getReportExportAttr());
		}
     
        if (this.workBook.getXmlVersion() != null) {
            rbook.setXMLVersion(this.workBook.getXmlVersion());
        }
	}
    public ResultElementCase getResultByIndex(int index){
        // The slot must hold a ResultElementCase or null; other result types fail the cast.
        return (ResultElementCase)this.reslist.get(index);
    }
}
