// Stand-in for the host's plain cell: a value at a position.
package com.fr.report.cell;

public class DefaultCellElement extends AbstractPageCellElement {

    public DefaultCellElement(int column, int row, Object value) {
        setColumn(column);
        setRow(row);
        setValue(value);
    }

    public String toString() {
        return com.fr.stable.ColumnRow.valueOf(getColumn(), getRow()) + "=" + getValue();
    }
}
