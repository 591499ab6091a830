// Stand-in for the host's poly template sheet: named blocks (cell blocks and chart blocks) that execute one by one.
package com.fr.report.poly;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.core.executer.PolyExecuter;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.Actor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PolyWorkSheet implements TemplateReport {

    private TemplateWorkBook book;
    private List<TemplateBlock> blocks = new ArrayList<TemplateBlock>();
    private WorkSheetPrivilegeControl privilegeControl = new WorkSheetPrivilegeControl();
    private ReportSettings reportSettings = new ReportSettings(0);

    public FineBook getBook() {
        return book;
    }

    public void setBook(TemplateWorkBook book) {
        this.book = book;
    }

    public TableDataSource getTableDataSource() {
        return book;
    }

    public void addBlock(TemplateBlock block) {
        blocks.add(block);
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public TemplateBlock getBlock(int index) {
        return blocks.get(index);
    }

    public boolean isElementCaseReport() {
        return false;
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return privilegeControl;
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    /**
     * 把sheet的设置交给结果
     */
    public void copyReportAttr(Report report) {
        if (report instanceof ResultPolySheet) {
            ((ResultPolySheet) report).setReportSettings(reportSettings);
        }
    }

    public ResultReport execute(Map parameters, Actor actor) {
        return new PolyExecuter(this, parameters).execute(actor);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
