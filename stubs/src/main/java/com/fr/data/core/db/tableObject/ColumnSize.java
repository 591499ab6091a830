// Stand-in for the host's column size of a DAO-mapped column.
package com.fr.data.core.db.tableObject;

public class ColumnSize {

    private int size;

    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
