// Stand-in for the host's JDBC helpers: quiet, null-safe closing.
package com.fr.data.core.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class DBUtils {

    public static void closeConnection(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
        } catch (Exception ignore) {
        }
    }

    public static void closeStatement(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception ignore) {
        }
    }

    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * 查询的列名和列类型, 由预编译的语句得到, 不执行查询
     */
    public static ColumnInformation[] checkInColumnInformation(Connection con, String query) throws SQLException {
        PreparedStatement stmt = con.prepareStatement(query);
        try {
            ResultSetMetaData meta = stmt.getMetaData();
            ColumnInformation[] columns = new ColumnInformation[meta.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = new ColumnInformation(meta.getColumnLabel(i + 1), meta.getColumnType(i + 1));
            }
            return columns;
        } finally {
            closeStatement(stmt);
        }
    }
}
