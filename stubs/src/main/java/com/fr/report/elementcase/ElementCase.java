// Stand-in for the host's grid of cells.
package com.fr.report.elementcase;

import com.fr.report.cell.CellElement;

import java.util.Iterator;

public interface ElementCase {

    Iterator cellIterator();

    CellElement getCellElement(int column, int row);

    int getRowCount();

    int getColumnCount();

    int getRowHeight(int row);

    void shrinkTOFitRowHeightForCellElement(CellElement cell);
}
