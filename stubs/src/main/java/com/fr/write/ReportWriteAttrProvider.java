// Stand-in for the host's write-back settings of a fill-in sheet: what submitting its data does.
package com.fr.write;

import com.fr.main.TemplateWorkBook;
import com.fr.report.report.WriteECReport;

import java.util.Map;

public interface ReportWriteAttrProvider {

    void submit(WriteECReport report, TemplateWorkBook book, Map parameters) throws Exception;
}
