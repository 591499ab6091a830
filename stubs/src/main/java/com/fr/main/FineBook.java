// Stand-in for the host's workbook as a list of named reports.
package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.report.report.Report;

public interface FineBook extends TableDataSource {

    int getReportCount();

    String getReportName(int index);

    Report getReport(int index);
}
