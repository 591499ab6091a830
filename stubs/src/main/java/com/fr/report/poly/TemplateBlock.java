// Stand-in for the host's block of a poly sheet: a named part that executes by itself.
package com.fr.report.poly;

import com.fr.report.core.base.ReportContext;
import com.fr.report.core.executer.PolyExecuter;
import com.fr.report.report.TemplateReport;

import java.util.Map;

public interface TemplateBlock {

    String getBlockName();

    boolean isCells();

    /**
     * scheduler不为null时, 块引用别的块要经它先算
     */
    ReportContext createExecuter(TemplateReport report, Map parameters, PolyExecuter scheduler);
}
