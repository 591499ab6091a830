// Stand-in for the host's executed workbook: the result sheets by name, with the template's data sets and settings.
package com.fr.main.workbook;

import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.FineBook;
import com.fr.report.poly.ResultPolySheet;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.web.attr.ReportWebAttr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResultWorkBook implements FineBook {

    private Map parameterMap;
    private List<String> names = new ArrayList<String>();
    private List<ResultReport> reports = new ArrayList<ResultReport>();
    private Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;
    private String xmlVersion;

    public ResultWorkBook(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public Map getParameterMap() {
        return parameterMap;
    }

    /**
     * report可以为null (sheet没有结果)
     */
    public void addReport(String name, ResultReport report) {
        names.add(name);
        reports.add(report);
        if (report instanceof ResultECReport) {
            ((ResultECReport) report).setBook(this);
        } else if (report instanceof ResultPolySheet) {
            ((ResultPolySheet) report).setBook(this);
        }
    }

    public int getReportCount() {
        return reports.size();
    }

    public String getReportName(int index) {
        return names.get(index);
    }

    public Report getReport(int index) {
        return reports.get(index);
    }

    public ResultReport getResultReport(int index) {
        return reports.get(index);
    }

    public void putTableData(String name, TableData data) {
        tableDatas.put(name, data);
    }

    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    public void setXMLVersion(String xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    /**
     * 放掉各数据集
     */
    public void clearAllTableData() {
        tableDatas.clear();
    }

    public void removeReport(int index) {
        if (index >= 0 && index < names.size()) {
            names.remove(index);
            reports.remove(index);
        }
    }
}
