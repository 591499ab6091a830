// Stand-in for the host's data model: the rows and columns that a table data gives.
package com.fr.general.data;

public interface DataModel {

    DataModel EMPTY_DATAMODEL = new MemoryDataModel(new String[0]);

    int getColumnCount() throws TableDataException;

    String getColumnName(int colIndex) throws TableDataException;

    int getColumnIndex(String name) throws TableDataException;

    int getRowCount() throws TableDataException;

    boolean hasRow(int rowIndex) throws TableDataException;

    Object getValueAt(int rowIndex, int colIndex) throws TableDataException;

    void release() throws Exception;
}
