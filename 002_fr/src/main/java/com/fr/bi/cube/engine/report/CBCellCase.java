/*
 * Wraps a [column][row] grid of CBCell and provides lookup by column and row plus row-by-row
 * iteration. CubeExecutor passes the grid to the result block this way.
 */
package com.fr.bi.cube.engine.report;

import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按[列][行]放着的结果格子,逐行从左到右给出,空位跳过
 */
public class CBCellCase implements Iterable<CellElement> {

    private CBCell[][] cells;

    public CBCellCase(CBCell[][] cells) {
        // A null grid becomes an empty one, so get returns null and iteration yields nothing.
        this.cells = cells == null ? new CBCell[0][0] : cells;
    }

    public CBCell get(int column, int row) {
        // Out-of-range coordinates return null; columns may have different lengths.
        if (column < 0 || column >= cells.length || row < 0 || row >= cells[column].length) {
            return null;
        }
        return cells[column][row];
    }

    public Iterator<CellElement> iterator() {
        // All cells are gathered up front, so the iterator reflects the grid at the time
        // iterator() was called.
        List<CellElement> list = new ArrayList<CellElement>();
        // The row count is the length of the longest column. Example: columns of lengths 2 and 3
        // give rows 0 to 2, and row 2 yields only the second column's cell.
        int rows = 0;
        for (int i = 0; i < cells.length; i++) {
            rows = Math.max(rows, cells[i].length);
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cells.length; c++) {
                if (r < cells[c].length && cells[c][r] != null) {
                    list.add(cells[c][r]);
                }
            }
        }
        return list.iterator();
    }
}
