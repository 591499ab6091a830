// Stand-in for the host's template workbook.
package com.fr.main;

import com.fr.main.workbook.PageWorkBook;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;

import java.util.Map;

public interface TemplateWorkBook extends FineBook {

    TemplateReport getTemplateReport(int index);

    /**
     * 按参数和执行方式算出结果
     */
    PageWorkBook execute(Map parameters, Actor actor);
}
