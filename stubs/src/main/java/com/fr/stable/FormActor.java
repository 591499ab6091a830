// Stand-in for the host's form execution kind: a workbook becomes a form result workbook of form grids.
package com.fr.stable;

import com.fr.main.impl.WorkBook;
import com.fr.report.core.base.FormWorkBookExecuter;
import com.fr.report.core.base.WorkBookExecuter;
import com.fr.report.report.FormECReport;
import com.fr.report.report.ResultECReport;

import java.util.Map;

public class FormActor extends ReportActor {

    public FormActor() {
        super("form");
    }

    public WorkBookExecuter createWorkBookExecuter(WorkBook book, Map parameters) {
        return new FormWorkBookExecuter(book, parameters);
    }

    public ResultECReport createResultECReport() {
        return new FormECReport();
    }
}
