/*
 * An ad hoc view defined by a SQL query on a named connection instead of a server dataset.
 * createDataModel wraps the name and the query in a new DBTableData on every call. readXML adds
 * the connection attribute and the Query child to what the parent class reads.
 */
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 即席分析的SQL数据集: 在一个命名的数据连接上执行的查询.
 */
public class ADHOCSQLTableData extends ADHOCTableData {
    public static final String XML_TAG = "ADHOCSQLTableData";

    private String dbConnectionName;
    private String query;

    public String getDbConnectionName() {
        return dbConnectionName;
    }

    public String getQuery() {
        return query;
    }

    public String getType() {
        return "sql";
    }

    public String getIconClass() {
        return "adhoc-sql-icon";
    }

    /**
     * 在数据连接上执行查询; 没有这个连接或查询出错时抛出RuntimeException
     */
    public DataModel createDataModel(Calculator calculator) {
        return new DBTableData(new NameDatabaseConnection(dbConnectionName), query).createDataModel(calculator);
    }

    public void readXML(XMLableReader reader) {
        // The parent reads the description from the same element's attributes before the
        // connection is picked up here.
        super.readXML(reader);
        if (reader.isAttr()) {
            dbConnectionName = reader.getAttrAsString("connection", null);
        } else if (reader.isChildNode() && "Query".equals(reader.getTagName())) {
            query = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes its own tag with description and connection; the query goes into a Query child so
        // that readXML finds it.
        writer.startTAG(XML_TAG).attr("description", getDescription()).attr("connection", dbConnectionName);
        writer.startTAG("Query").textNode(query).end();
        writer.end();
    }
}
