// Stand-in for the host's database write-back: each value of the named cells goes into a column of a table, one row per expanded value.
package com.fr.write;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.FArray;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBWriteAttr implements ReportWriteAttrProvider, XMLReadable {

    private String table;
    private Connection database;
    private List<String> columns = new ArrayList<String>();
    private List<ColumnRow> cells = new ArrayList<ColumnRow>();

    /**
     * 插入的行数为各格扩展出的值最多的那个, 少的补null; 一次提交, 出错时都不插入
     */
    public void submit(WriteECReport report, TemplateWorkBook book, Map parameters) throws Exception {
        List<FArray> values = new ArrayList<FArray>();
        int rows = 0;
        for (int i = 0; i < cells.size(); i++) {
            Object value = report.resolveColumnRowRange(new ColumnRowRange(cells.get(i), cells.get(i)), null);
            FArray array = value instanceof FArray ? (FArray) value : new FArray();
            if (value != null && !(value instanceof FArray)) {
                array.simpleAdd(value);
            }
            values.add(array);
            rows = Math.max(rows, array.length());
        }
        StringBuffer marks = new StringBuffer();
        for (int i = 0; i < columns.size(); i++) {
            marks.append(i > 0 ? ", ?" : "?");
        }
        java.sql.Connection conn = database.createConnection();
        try {
            conn.setAutoCommit(false);
            PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")");
            for (int r = 0; r < rows; r++) {
                for (int i = 0; i < columns.size(); i++) {
                    FArray array = values.get(i);
                    ps.setObject(i + 1, r < array.length() ? array.elementAt(r) : null);
                }
                ps.executeUpdate();
            }
            conn.commit();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        } finally {
            conn.close();
        }
    }

    /**
     * <DBWrite table=".."><JDBC ../>或<NameConnection name=".."/><Col name="列" cell="A2"/></DBWrite>
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            table = reader.getAttrAsString("table", null);
        } else if ("JDBC".equals(reader.getTagName())) {
            database = new JDBCDatabaseConnection();
            reader.readXMLObject(database);
        } else if ("NameConnection".equals(reader.getTagName())) {
            database = new NameDatabaseConnection();
            reader.readXMLObject(database);
        } else if ("Col".equals(reader.getTagName())) {
            columns.add(reader.getAttrAsString("name", null));
            cells.add(ColumnRow.valueOf(reader.getAttrAsString("cell", null)));
        }
    }
}
