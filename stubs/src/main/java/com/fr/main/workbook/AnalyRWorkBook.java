// Stand-in for the host's saved result workbook opened as an analysis view.
package com.fr.main.workbook;

import com.fr.report.report.ECReport;
import com.fr.report.report.Report;

import java.util.Map;

public class AnalyRWorkBook extends PageRWorkBook implements AnalyWorkBook {

    public AnalyRWorkBook(Map parameterMap) {
        super(parameterMap);
    }

    public Report getAnalyReport(int index) {
        return getReport(index);
    }

    /**
     * 不是格子报表(如聚合报表)时为null
     */
    public ECReport getElementCaseReport(int index) {
        Report report = getReport(index);
        return report instanceof ECReport ? (ECReport) report : null;
    }
}
