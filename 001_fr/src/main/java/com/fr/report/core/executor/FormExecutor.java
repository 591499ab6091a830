/*
 * Runs each report of a form workbook with a FormActor and gathers the results into a
 * FormRWorkBook, one report per index under the workbook's report name.
 */
package com.fr.report.core.executor;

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
 * 一个报表可以与多种数据结合以生成结果报表，但是一个报表最终能且只能与一种数据结合并生成结果报表。 因此一个报表就可以有多个结果报表。
 * 
 *
 */
public class FormExecutor extends WorkBookExecutor{
    
	/**
	 * 用给定的表单WorkBook对象与指定的参数数据创建表单工作簿执行器
	 * @param workBook 表单工作薄
	 * @param parameterMap 参数
	 */
    public FormExecutor(WorkBook workBook, Map parameterMap) {
    	super(workBook, parameterMap);
    }

	public Actor getExeType(){
    	return new FormActor();
    }
	
    /**
     *  生成一个特定的结果报表，结果放到结果列表中
     * @param index 要处理的报表的索引
     */
    public ResultReport execute(int index,TemplateReport rt) {
    	// A null result leaves the slot unchanged, so a report that produced nothing keeps
    	// whatever was stored there before, null by default.
    	FormECReport res = (FormECReport)rt.execute(this.parameterMap, new FormActor());
        if(res!=null){
        	this.reslist.set(index, res);
        }
    	return res;
    }
    
    /**
     * 将所有结果报表放在一个表单工作簿中
     * @return 表单结果工作簿
     */
    public ResultWorkBook result() {
        // Only collects what earlier execute(int, TemplateReport) or addResult calls stored;
        // unlike execute() it runs nothing.
        FormRWorkBook resultWorkBook=null;
        resultWorkBook=new FormRWorkBook(this.parameterMap);
        this.dealWithExecutedAttr(resultWorkBook);
        // Slot i pairs with report name i, relying on init having given reslist exactly one slot
        // per report.
        for (int i = 0,len = reslist.size(); i < len; i++) {
            resultWorkBook.addReport(workBook.getReportName(i) , (FormECReport)reslist.get(i));
        }
        return resultWorkBook;
    }
    
    /**
     * 执行所有报表，并将结果报表放在一个表单工作簿中
     * @return 表单结果工作簿
     */
    public ResultWorkBook execute() {
        FormRWorkBook resultWorkBook=null;
        // Every report runs first so that reslist is complete before the result workbook is built.
        this.runAllReports();
        resultWorkBook=new FormRWorkBook(this.parameterMap);
        this.dealWithExecutedAttr(resultWorkBook);
        for (int i = 0,len = reslist.size(); i < len; i++) {
            resultWorkBook.addReport(workBook.getReportName(i) , (FormECReport)reslist.get(i));
        }
        return resultWorkBook;
    }
    
    /**
     * 依次处理所有报表
     */
    private void runAllReports() {
        final int reportCount = nameListMap.size();
        for (int i = 0 ; i < reportCount ; i++) {
            // nameListMap was filled in report order by init, so index i here matches slot i of
            // reslist.
            final TemplateReport rt = (TemplateReport) nameListMap.getByIndex(i);
            ResultReport res = rt.execute(this.parameterMap,new FormActor());
            if(null != res) {
            	this.reslist.set(i, res);
            }
        }
    }
}
