/*
 * Workbook that shows a saved result file instead of running a template: execute reads the file at
 * the stored path into a paged workbook carrying the given parameters. It has no reports or table
 * data of its own, so the report count is 0, the parameter attributes are null and the per-report
 * and table data getters throw UnsupportedOperationException.
 */
package com.fr.fs.web;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.stable.CodeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/**
 * 输出的文件-----一张报表(.cpr), 分页看
 */
public class FSOutputWorkBook implements TemplateWorkBook {
    private String path;

    public FSOutputWorkBook(String path) {
        this.path = path;
    }

    /**
     * 读出结果文件, 参数带到结果上; 读不了时记日志, 给空的结果
     */
    public PageWorkBook execute(Map parameters, Actor actor) {
        PageRWorkBook workbook = new PageRWorkBook(parameters);
        try {
            // The stored path is decoded with CodeUtils.decodeText before opening, so it must be
            // kept in encoded form.
            workbook.readStream(new FileInputStream(new File(CodeUtils.decodeText(path))));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return workbook;
    }

    public int getReportCount() {
        return 0;
    }

    public String getReportName(int i) {
        throw new UnsupportedOperationException();
    }

    public Report getReport(int i) {
        throw new UnsupportedOperationException();
    }

    public TemplateReport getTemplateReport(int i) {
        throw new UnsupportedOperationException();
    }

    public ReportParameterAttr getReportParameterAttr() {
        return null;
    }

    public TableData getTableData(String tableDataName) {
        throw new UnsupportedOperationException();
    }
}
