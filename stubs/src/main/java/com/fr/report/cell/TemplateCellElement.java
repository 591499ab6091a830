// Stand-in for the host's template cell: a cell that also says how it expands.
package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;

public interface TemplateCellElement extends CellElement {

    CellExpandAttr getCellExpandAttr();
}
