// Stand-in for the host's expansion settings of a cell: direction, left and upper parent cells, padding to a multiple.
package com.fr.report.cell.cellattr;

import com.fr.stable.ColumnRow;

public class CellExpandAttr {

    public static final byte TOP_TO_BOTTOM = 0;
    public static final byte LEFT_TO_RIGHT = 1;
    public static final byte NONE = 2;

    private byte direction = NONE;
    private ColumnRow leftParentColumnRow;
    private ColumnRow upParentColumnRow;
    private int multipleNumber = -1;

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    /**
     * -1为不补
     */
    public int getMultipleNumber() {
        return multipleNumber;
    }

    public void setMultipleNumber(int multipleNumber) {
        this.multipleNumber = multipleNumber;
    }
}
