// Stand-in for the host's in-memory data model: named columns and rows held in lists.
package com.fr.general.data;

import java.util.ArrayList;
import java.util.List;

public class MemoryDataModel implements DataModel {

    private String[] columnNames;
    private List<Object[]> rows = new ArrayList<Object[]>();

    public MemoryDataModel(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public void addRow(Object[] row) {
        rows.add(row);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int colIndex) {
        return columnNames[colIndex];
    }

    /**
     * 列名不分大小写, 找不到时返回-1
     */
    public int getColumnIndex(String name) {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getRowCount() {
        return rows.size();
    }

    public boolean hasRow(int rowIndex) {
        return rowIndex >= 0 && rowIndex < rows.size();
    }

    public Object getValueAt(int rowIndex, int colIndex) throws TableDataException {
        if (!hasRow(rowIndex) || colIndex < 0 || colIndex >= columnNames.length) {
            throw new TableDataException("no value at row " + rowIndex + ", column " + colIndex);
        }
        return rows.get(rowIndex)[colIndex];
    }

    public void release() {
    }
}
