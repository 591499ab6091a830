// Stand-in for the host's executed fill-in workbook: result sheets that take input.
package com.fr.main.workbook;

import com.fr.report.report.WriteECReport;

import java.util.Map;

public class WriteWorkBook extends ResultWorkBook {

    public WriteWorkBook(Map parameterMap) {
        super(parameterMap);
    }

    public WriteECReport getWriteReport(int index) {
        return (WriteECReport) getReport(index);
    }
}
