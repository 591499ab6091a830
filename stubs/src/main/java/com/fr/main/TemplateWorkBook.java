// Stand-in for the host's template workbook.
package com.fr.main;

import com.fr.report.report.TemplateReport;

public interface TemplateWorkBook extends FineBook {

    TemplateReport getTemplateReport(int index);
}
