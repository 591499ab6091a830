// Stand-in for the host's parameter value that points at a column of a server data set.
package com.fr.data.impl;

public class TableColumn {

    private String tableDataName;
    private int columnIndex;

    public TableColumn(String tableDataName, int columnIndex) {
        this.tableDataName = tableDataName;
        this.columnIndex = columnIndex;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    public int getColumnIndex() {
        return columnIndex;
    }
}
