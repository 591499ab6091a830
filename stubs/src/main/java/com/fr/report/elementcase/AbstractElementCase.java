// Stand-in for the host's cell grid: cells kept in order, found by position, rows as high as their text needs.
package com.fr.report.elementcase;

import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractElementCase implements ElementCase {

    public static final int LINE_HEIGHT = 19;

    protected List<CellElement> cells = new ArrayList<CellElement>();
    private Map<Integer, Integer> rowHeights = new HashMap<Integer, Integer>();

    public void addCellElement(CellElement cell) {
        cells.add(cell);
    }

    public Iterator cellIterator() {
        return cells.iterator();
    }

    /**
     * 覆盖这个位置的格子, 没有时为null
     */
    public CellElement getCellElement(int column, int row) {
        for (int i = 0; i < cells.size(); i++) {
            CellElement cell = cells.get(i);
            if (column >= cell.getColumn() && column < cell.getColumn() + Math.max(cell.getColumnSpan(), 1)
                    && row >= cell.getRow() && row < cell.getRow() + Math.max(cell.getRowSpan(), 1)) {
                return cell;
            }
        }
        return null;
    }

    public int getRowCount() {
        int count = 0;
        for (int i = 0; i < cells.size(); i++) {
            count = Math.max(count, cells.get(i).getRow() + Math.max(cells.get(i).getRowSpan(), 1));
        }
        return count;
    }

    public int getColumnCount() {
        int count = 0;
        for (int i = 0; i < cells.size(); i++) {
            count = Math.max(count, cells.get(i).getColumn() + Math.max(cells.get(i).getColumnSpan(), 1));
        }
        return count;
    }

    public int getRowHeight(int row) {
        Integer height = rowHeights.get(Integer.valueOf(row));
        return height == null ? LINE_HEIGHT : height.intValue();
    }

    /**
     * 格子所在的行高改成正好放下它的文字行数
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement cell) {
        Object value = cell.getValue();
        int lines = value == null ? 1 : value.toString().split("\n", -1).length;
        rowHeights.put(Integer.valueOf(cell.getRow()), Integer.valueOf(lines * LINE_HEIGHT / Math.max(cell.getRowSpan(), 1)));
    }

    private Map<Integer, Integer> columnWidths = new HashMap<Integer, Integer>();

    public int getColumnWidth(int column) {
        Integer width = columnWidths.get(Integer.valueOf(column));
        return width == null ? 0 : width.intValue();
    }

    /**
     * 格子所在的列宽至少放得下它的文字(按字符数)
     */
    public void shrinkTOFitColumnWidthForCellElement(CellElement cell) {
        if (cell == null || cell.getValue() == null) {
            return;
        }
        int width = cell.getValue().toString().length() / Math.max(cell.getColumnSpan(), 1);
        if (width > getColumnWidth(cell.getColumn())) {
            columnWidths.put(Integer.valueOf(cell.getColumn()), Integer.valueOf(width));
        }
    }
}
