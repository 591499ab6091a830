/*
 * Mutable bounding box for a cell: it starts at the cell's own position and runs to the given end
 * row and column, and merge widens it to cover another span.
 */
package com.fr.report.core.box;

/**
 * 格子所占的范围: column, row为它自己的位置; startColumn到endColumn, start到end (行)为覆盖的范围, 都含两端.
 */
public class CellSpan {

    public int column;
    public int row;
    public int startColumn;
    public int endColumn;
    public int start;
    public int end;

    public CellSpan(int column, int row, int endColumn, int endRow) {
        this.column = column;
        this.row = row;
        this.startColumn = column;
        this.endColumn = endColumn;
        this.start = row;
        this.end = endRow;
    }

    /**
     * 扩大到也覆盖other
     */
    public void merge(CellSpan other) {
        // Bounds only grow: e.g. rows 2..4 merged with 1..3 become 1..4; the column and row of the
        // cell itself stay unchanged.
        startColumn = Math.min(startColumn, other.startColumn);
        endColumn = Math.max(endColumn, other.endColumn);
        start = Math.min(start, other.start);
        end = Math.max(end, other.end);
    }
}
