// Stand-in for the host's report (one sheet of a workbook).
package com.fr.report.report;

import com.fr.main.FineBook;

public interface Report {

    FineBook getBook();
}
