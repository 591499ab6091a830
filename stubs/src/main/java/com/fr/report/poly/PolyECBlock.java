// Stand-in for the host's cell block of a poly sheet.
package com.fr.report.poly;

import com.fr.report.core.base.ReportContext;
import com.fr.report.core.box.ExpandContext;
import com.fr.report.core.executer.PolyExecuter;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;

import java.util.Map;

public class PolyECBlock extends AbstractElementCase implements TemplateBlock, TemplateElementCase {

    private String blockName;

    public PolyECBlock(String blockName) {
        this.blockName = blockName;
    }

    public String getBlockName() {
        return blockName;
    }

    public boolean isCells() {
        return true;
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) getCellElement(column, row);
    }

    public ReportContext createExecuter(TemplateReport report, Map parameters, PolyExecuter scheduler) {
        return new ExpandContext(report, this, parameters, scheduler);
    }
}
