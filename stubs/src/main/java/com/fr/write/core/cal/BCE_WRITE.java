// Stand-in for the host's input cell of a fill-in sheet: a value, and whether its row was inserted or deleted.
package com.fr.write.core.cal;

import com.fr.report.cell.DefaultCellElement;

public class BCE_WRITE extends DefaultCellElement {

    private boolean newInsert;
    private boolean del;

    public BCE_WRITE(int column, int row, Object value, boolean newInsert, boolean del) {
        super(column, row, value);
        this.newInsert = newInsert;
        this.del = del;
    }

    public boolean isNewInsert() {
        return newInsert;
    }

    public boolean isDel() {
        return del;
    }
}
