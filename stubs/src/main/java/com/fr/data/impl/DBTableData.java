// Stand-in for the host's database table data: a query over a connection, read into memory.
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.MemoryDataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class DBTableData implements TableData, XMLable {

    private Connection database;
    private String query;

    public DBTableData() {
    }

    public DBTableData(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    public Connection getDatabase() {
        return database;
    }

    public void setDatabase(Connection database) {
        this.database = database;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * 执行查询, 读出所有的行; 出错时抛出RuntimeException
     */
    public DataModel createDataModel(Calculator calculator) {
        java.sql.Connection con = null;
        try {
            con = database.createConnection();
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            ResultSetMetaData meta = rs.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = meta.getColumnLabel(i + 1);
            }
            MemoryDataModel model = new MemoryDataModel(names);
            while (rs.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                model.addRow(row);
            }
            rs.close();
            stmt.close();
            return model;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    // 关闭失败不影响已读出的数据
                }
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Query".equals(tag)) {
                query = reader.getElementValue();
            } else if ("JDBC".equals(tag)) {
                database = new JDBCDatabaseConnection();
                reader.readXMLObject(database);
            } else if ("NameConnection".equals(tag)) {
                database = new NameDatabaseConnection();
                reader.readXMLObject(database);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DBTableData");
        if (database != null) {
            database.writeXML(writer);
        }
        writer.startTAG("Query").textNode(query).end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
