// Stand-in for the host's grid of template cells.
package com.fr.report.elementcase;

import com.fr.report.cell.TemplateCellElement;

public interface TemplateElementCase extends ElementCase {

    TemplateCellElement getTemplateCellElement(int column, int row);
}
