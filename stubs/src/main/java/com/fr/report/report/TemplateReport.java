// Stand-in for the host's template sheet: what a workbook executes into a result sheet.
package com.fr.report.report;

import com.fr.data.TableDataSource;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.stable.Actor;

import java.util.Map;

public interface TemplateReport extends Report, Cloneable {

    boolean isElementCaseReport();

    WorkSheetPrivilegeControl getWorkSheetPrivilegeControl();

    TableDataSource getTableDataSource();

    ResultReport execute(Map parameters, Actor actor);

    Object clone() throws CloneNotSupportedException;
}
