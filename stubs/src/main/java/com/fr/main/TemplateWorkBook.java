// Stand-in for the host's template workbook.
package com.fr.main;

import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;

import java.util.Map;

public interface TemplateWorkBook extends FineBook {

    TemplateReport getTemplateReport(int index);

    /**
     * 按参数和actor算出结果
     */
    FineBook execute(Map parameters, Actor actor);

    /**
     * 参数界面的设置, 没有时为null
     */
    ReportParameterAttr getReportParameterAttr();
}
