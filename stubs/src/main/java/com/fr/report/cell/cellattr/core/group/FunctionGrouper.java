// Stand-in for the host's grouper of a data column: 0 puts equal values in one group, 1 lists every record.
package com.fr.report.cell.cellattr.core.group;

public class FunctionGrouper implements RecordGrouper {

    public static final int GROUPING = 0;
    public static final int LIST = 1;

    private int divideMode;

    public FunctionGrouper(int divideMode) {
        this.divideMode = divideMode;
    }

    public int getDivideMode() {
        return divideMode;
    }
}
