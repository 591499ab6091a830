// Stand-in for the host's session that shows result reports.
package com.fr.web.core;

import com.fr.report.report.ResultReport;

public interface ReportSession {

    ResultReport getReport2Show(int index);

    int getReportCount();

    String getReportName(int index);
}
