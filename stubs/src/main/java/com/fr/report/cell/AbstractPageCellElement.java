// Stand-in for the host's cell base: position, spans, value and display settings.
package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;

import java.io.Serializable;

public abstract class AbstractPageCellElement implements CellElement, Cloneable, Serializable {

    private int column;
    private int row;
    private int columnSpan = 1;
    private int rowSpan = 1;
    protected Object value;
    private CellGUIAttr cellGUIAttr;

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public CellGUIAttr getCellGUIAttr() {
        return cellGUIAttr;
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        this.cellGUIAttr = cellGUIAttr;
    }

    public CellExpandAttr getCellExpandAttr() {
        return null;
    }

    public Object lightClone() throws CloneNotSupportedException {
        return clone();
    }
}
