// Stand-in for the host's column metadata: a column's name and its java.sql.Types type.
package com.fr.data.core.db;

public class ColumnInformation {

    private String columnName;
    private int columnType;

    public ColumnInformation(String columnName, int columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }
}
