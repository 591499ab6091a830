// Stand-in for the host's executed analysis (BI) workbook.
package com.fr.main.bianalysis;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.BIAnalyReport;

import java.util.Map;

public class BIAnalyResultWorkBook extends ResultWorkBook implements com.fr.main.workbook.AnalyWorkBook {

    public BIAnalyResultWorkBook(Map parameterMap) {
        super(parameterMap);
    }

    public BIAnalyReport getBIAnalyReport(int index) {
        return (BIAnalyReport) getReport(index);
    }
}
