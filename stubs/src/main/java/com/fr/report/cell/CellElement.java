// Stand-in for the host's cell: a position, spans and a value.
package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellGUIAttr;

public interface CellElement {

    int getColumn();

    int getRow();

    int getColumnSpan();

    int getRowSpan();

    Object getValue();

    CellGUIAttr getCellGUIAttr();
}
