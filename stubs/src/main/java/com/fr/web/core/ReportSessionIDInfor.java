// Stand-in for the host's session of an opened report page: the workbook it shows.
package com.fr.web.core;

import com.fr.main.workbook.ResultWorkBook;

public abstract class ReportSessionIDInfor extends SessionIDInfor {

    public abstract ResultWorkBook getWorkBook2Show();

    public int getReportCount() {
        return getWorkBook2Show().getReportCount();
    }
}
