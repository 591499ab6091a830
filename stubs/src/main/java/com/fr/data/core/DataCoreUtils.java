// Stand-in for the host's data helpers: the tables, views and procedures of a connection, from JDBC metadata.
package com.fr.data.core;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * 连接里type类(TABLE, VIEW或PROCEDURE)的表; schema为null时不限; includeSystem为false时不要INFORMATION_SCHEMA里的
     */
    public static TableProcedure[] getTables(Connection connection, String type, String schema, boolean includeSystem) throws Exception {
        java.sql.Connection con = connection.createConnection();
        List<TableProcedure> list = new ArrayList<TableProcedure>();
        ResultSet rs = null;
        try {
            DatabaseMetaData meta = con.getMetaData();
            boolean procedure = "PROCEDURE".equals(type);
            rs = procedure ? meta.getProcedures(null, schema, "%") : meta.getTables(null, schema, "%", new String[]{type});
            while (rs.next()) {
                String tableSchema = rs.getString(2);
                if (includeSystem || !"INFORMATION_SCHEMA".equalsIgnoreCase(tableSchema)) {
                    list.add(new TableProcedure(tableSchema, rs.getString(3)));
                }
            }
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeConnection(con);
        }
        return list.toArray(new TableProcedure[list.size()]);
    }

    /**
     * 服务器数据集的一份拷贝, 不动共用的那个; 没有这个数据集时抛出异常
     */
    public static com.fr.base.TableData getClonedTableData(com.fr.file.DatasourceManager manager, String name) throws Exception {
        com.fr.base.TableData tableData = manager.getTableData(name);
        if (tableData == null) {
            throw new IllegalArgumentException("no server data set " + name);
        }
        // 各数据集的clone为public
        return (com.fr.base.TableData) tableData.getClass().getMethod("clone").invoke(tableData);
    }
}
