// Stand-in for the host's data column cell value: a data set's column and how its records are grouped.
package com.fr.report.cell.cellattr.core.group;

import com.fr.general.data.TableDataColumn;

public class DSColumn {

    private String dsName;
    private TableDataColumn column;
    private RecordGrouper grouper;

    public DSColumn(String dsName, String columnName, RecordGrouper grouper) {
        this.dsName = dsName;
        this.column = new TableDataColumn(columnName);
        this.grouper = grouper;
    }

    public String getDSName() {
        return dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    public RecordGrouper getGrouper() {
        return grouper;
    }

    public String toString() {
        return dsName + "." + column;
    }
}
