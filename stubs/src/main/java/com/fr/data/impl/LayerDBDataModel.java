// Stand-in for the host's layered database data model: runs the query once and reads its rows as they are asked for.
package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class LayerDBDataModel implements DataModel {

    private Connection database;
    private String sql;
    private java.sql.Connection con;
    private Statement stmt;
    private ResultSet rs;
    private String[] columnNames;
    private List<Object[]> rows = new ArrayList<Object[]>();
    private boolean end;

    public LayerDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    private void open() throws TableDataException {
        if (columnNames != null) {
            return;
        }
        try {
            con = database.createConnection();
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(sql);
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = meta.getColumnLabel(i + 1);
            }
            columnNames = names;
        } catch (Exception e) {
            release();
            throw new TableDataException(e.getMessage());
        }
    }

    /**
     * Reads on until the row is in memory or the result ends.
     */
    public boolean hasRow(int rowIndex) throws TableDataException {
        open();
        try {
            while (!end && rows.size() <= rowIndex) {
                if (rs.next()) {
                    Object[] row = new Object[columnNames.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                } else {
                    end = true;
                    release();
                }
            }
        } catch (Exception e) {
            throw new TableDataException(e.getMessage());
        }
        return rowIndex >= 0 && rowIndex < rows.size();
    }

    public Object getValueAt(int rowIndex, int colIndex) throws TableDataException {
        if (!hasRow(rowIndex) || colIndex < 0 || colIndex >= columnNames.length) {
            throw new TableDataException("no value at row " + rowIndex + ", column " + colIndex);
        }
        return rows.get(rowIndex)[colIndex];
    }

    public int getRowCount() throws TableDataException {
        hasRow(Integer.MAX_VALUE - 1);
        return rows.size();
    }

    public int getColumnCount() throws TableDataException {
        open();
        return columnNames.length;
    }

    public String getColumnName(int colIndex) throws TableDataException {
        open();
        return columnNames[colIndex];
    }

    public int getColumnIndex(String name) throws TableDataException {
        open();
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Closes the query; the rows read so far stay.
     */
    public void release() {
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(stmt);
        DBUtils.closeConnection(con);
        rs = null;
        stmt = null;
        con = null;
    }
}
