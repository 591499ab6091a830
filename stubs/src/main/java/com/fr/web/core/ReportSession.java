// Stand-in for the host's report session contract: a session that shows an executed workbook under a title.
package com.fr.web.core;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.web.SessionProvider;

public interface ReportSession extends SessionProvider {

    ResultWorkBook getWorkBook2Show();

    String getWebTitle();

    com.fr.report.report.ResultReport getReport2Show(int index);

    int getReportCount();
}
