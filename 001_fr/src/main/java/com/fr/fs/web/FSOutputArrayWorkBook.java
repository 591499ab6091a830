/*
 * Combines several report template files into one paged workbook at execution time. The paths
 * array is kept as given. execute reads each file in turn into a temporary PageRWorkBook and
 * copies its page reports into a single result built with the caller's parameters. Apart from
 * execute, only clone, getReportCount and isElementCaseBook return normally; every other
 * TemplateWorkBook member throws UnsupportedOperationException, so the object serves only as a
 * source for execute.
 */
package com.fr.fs.web;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * 输出的文件-----多张报表
 */
public class FSOutputArrayWorkBook implements TemplateWorkBook {
    /**
     * Encoded paths, package-private and holding the caller's own array, so later changes to that
     * array affect the next execute; must be non-null for execute to run.
     */
    String[] paths;

    /**
     * 构造方法
     *
     * @param paths 模板路径
     */
    public FSOutputArrayWorkBook(String[] paths) {
        this.paths = paths;
    }

    public PageWorkBook execute(Map parameters, Actor actor) {
        // The combined workbook receives the parameter map; the temporary per-file workbooks are
        // built without it.
        PageRWorkBook workbook = new PageRWorkBook(parameters);
        // Files are processed in array order, which fixes the order of reports in the result.
        for (int i = 0; i < paths.length; i++) {
            try {
                File file = new File(CodeUtils.decodeText(paths[i]));
                PageRWorkBook tempWorkBook = new PageRWorkBook();
                tempWorkBook.readStream(new FileInputStream(file));

                for (int j = 0; j < tempWorkBook.getReportCount(); j++) {
                    // Each report is named by its raw, undecoded path with its index appended; for
                    // example reports 0 and 1 of a/b.cpt become a/b.cpt0 and a/b.cpt1.
                    workbook.addReport(paths[i] + j, tempWorkBook.getPageReport(j));
                }

            } catch (Exception e) {
                // A failing file is logged and skipped, so the result still holds reports from the
                // other paths; reports already added from a file that fails partway through stay
                // in.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return workbook;
    }

    /**
     * Object.clone is shallow, so a clone shares the same paths array.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getReportName(int i) {
        throw new UnsupportedOperationException();
    }

    public void setReportName(int i, String name) {
        throw new UnsupportedOperationException();
    }


    public void removeReport(String reportName) {
        throw new UnsupportedOperationException();
    }

    public void removeReport(int i) {
        throw new UnsupportedOperationException();
    }

    public void removeReports() {
        throw new UnsupportedOperationException();
    }

    /**
     * Reports cannot be fetched by index here; they exist only in the PageWorkBook that execute
     * returns.
     */
    public Report getReport(int i) {
        throw new UnsupportedOperationException();
    }

    public int getReportCount() {
        // Reports 0 because the template itself holds no reports; only the result of execute does.
        return 0;
    }

    public ReportWebAttr getReportWebAttr() {
        throw new UnsupportedOperationException();
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        throw new UnsupportedOperationException();
    }

    public ReportExportAttr getReportExportAttr() {
        throw new UnsupportedOperationException();
    }

    public void setReportExportAttr(ReportExportAttr reportWebAttr) {
        throw new UnsupportedOperationException();
    }

    public Iterator getTableDataNameIterator() {
        throw new UnsupportedOperationException();
    }

    public TableData getTableData(String tableDataName) {
        throw new UnsupportedOperationException();
    }

    public void putTableData(String tableDataName, TableData tableData) {
        throw new UnsupportedOperationException();
    }

    public boolean renameTableData(String oldName, String newName) {
        throw new UnsupportedOperationException();
    }

    public void removeTableData(String tableDataName) {
        throw new UnsupportedOperationException();
    }

    public void clearAllTableData() {
        throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    public void addReport(TemplateReport cpt) {
        throw new UnsupportedOperationException();
    }

    public void addReport(String name, TemplateReport cpt) {
        throw new UnsupportedOperationException();
    }

    public void setReport(int i, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void setReport(int i, String name, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public TemplateReport getTemplateReport(int i) {
        throw new UnsupportedOperationException();
    }

    public int getReportIndex(TemplateReport cpt) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws, so callers cannot use this template to fill default parameter values before execute.
     */
    public void apply4Parameters(Map parameters) {
        throw new UnsupportedOperationException();
    }

    public WriteWorkBook execute4Write(Map parameters) {
        throw new UnsupportedOperationException();
    }

    public FormWorkBook execute4Form(Map parameters) {
        throw new UnsupportedOperationException();
    }

    public AnalyWorkBook execute4Analysis(Map parameters) {
        throw new UnsupportedOperationException();
    }

    public AnalyWorkBook execute4Edit(Map parameters) {
        throw new UnsupportedOperationException();
    }

    public Parameter[] getParameters() {
        throw new UnsupportedOperationException();
    }

    public ReportParameterAttr getReportParameterAttr() {
        throw new UnsupportedOperationException();
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        throw new UnsupportedOperationException();

    }

    public WorkSheet getTemplateElementCaseReport(int i) {
        throw new UnsupportedOperationException();
    }


    public ECReport getElementCaseReport(int i) {
        throw new UnsupportedOperationException();

    }

    public boolean isElementCaseBook() {
        return false;
    }

}
