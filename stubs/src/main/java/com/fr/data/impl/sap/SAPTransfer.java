// Stand-in for the host's SAP to database transfer: no SAP server here, so the source is a query on a named connection
// (its ? marks take the named parameters in order) whose rows are put into a table of another named connection.
package com.fr.data.impl.sap;

import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SAPTransfer implements XMLReadable {

    private String name;
    private String source;
    private String query;
    private List<String> parameterNames = new ArrayList<String>();
    private String target;
    private String table;

    public String getName() {
        return name;
    }

    /**
     * 读源的所有行, 按列名插入目标表, 返回行数; 参数缺少或连接不存在时抛出异常
     */
    public int transfer(Map parameters) throws Exception {
        DatasourceManager manager = DatasourceManager.getInstance();
        if (manager.getConnection(source) == null || manager.getConnection(target) == null) {
            throw new IllegalArgumentException("transfer " + name + ": no connection " + source + " or " + target);
        }
        Connection from = manager.getConnection(source).createConnection();
        Connection to = manager.getConnection(target).createConnection();
        try {
            PreparedStatement select = from.prepareStatement(query);
            for (int i = 0; i < parameterNames.size(); i++) {
                if (!parameters.containsKey(parameterNames.get(i))) {
                    throw new IllegalArgumentException("transfer " + name + ": no parameter " + parameterNames.get(i));
                }
                select.setObject(i + 1, parameters.get(parameterNames.get(i)));
            }
            ResultSet rs = select.executeQuery();
            int count = rs.getMetaData().getColumnCount();
            StringBuffer cols = new StringBuffer();
            StringBuffer marks = new StringBuffer();
            for (int i = 1; i <= count; i++) {
                cols.append(i > 1 ? ", " : "").append(rs.getMetaData().getColumnLabel(i));
                marks.append(i > 1 ? ", ?" : "?");
            }
            PreparedStatement insert = to.prepareStatement("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")");
            int rows = 0;
            while (rs.next()) {
                for (int i = 1; i <= count; i++) {
                    insert.setObject(i, rs.getObject(i));
                }
                insert.executeUpdate();
                rows++;
            }
            return rows;
        } finally {
            from.close();
            to.close();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Transfer").attr("name", name).attr("source", source).attr("target", target).attr("table", table);
        writer.startTAG("Query").textNode(query).end();
        for (int i = 0; i < parameterNames.size(); i++) {
            writer.startTAG("Parameter").attr("name", parameterNames.get(i)).end();
        }
        writer.end();
    }

    /**
     * <Transfer name=".." source="连接名" target="连接名" table="目标表"><Query>..</Query><Parameter name=".."/></Transfer>
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            source = reader.getAttrAsString("source", null);
            target = reader.getAttrAsString("target", null);
            table = reader.getAttrAsString("table", null);
        } else if ("Query".equals(reader.getTagName())) {
            query = reader.getElementValue().trim();
        } else if ("Parameter".equals(reader.getTagName())) {
            parameterNames.add(reader.getAttrAsString("name", null));
        }
    }
}
