// Stand-in for the host's connection by name: opens the connection that the datasource settings hold under that name.
package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class NameDatabaseConnection extends Connection {

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public java.sql.Connection createConnection() throws Exception {
        Connection connection = DatasourceManager.getInstance().getConnection(name);
        if (connection == null) {
            throw new IllegalStateException("no connection named " + name);
        }
        return connection.createConnection();
    }

    public String getOriginalCharsetName() {
        Connection connection = DatasourceManager.getInstance().getConnection(name);
        return connection == null ? null : connection.getOriginalCharsetName();
    }

    public String getNewCharsetName() {
        Connection connection = DatasourceManager.getInstance().getConnection(name);
        return connection == null ? null : connection.getNewCharsetName();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("NameConnection").attr("name", name).end();
    }

    public String getDriver() {
        Connection connection = DatasourceManager.getInstance().getConnection(name);
        return connection == null ? null : connection.getDriver();
    }
}
