// Stand-in for the host's JDBC connection settings: driver, URL, user and password, opened through DriverManager.
package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;

public class JDBCDatabaseConnection extends Connection {

    private String driver;
    private String url;
    private String user;
    private String password;

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public java.sql.Connection createConnection() throws Exception {
        if (driver != null && driver.length() > 0) {
            Class.forName(driver);
        }
        return DriverManager.getConnection(url, user, password);
    }

    public String getDriver() {
        return driver;
    }

    public String getURL() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            driver = reader.getAttrAsString("driver", null);
            url = reader.getAttrAsString("url", null);
            user = reader.getAttrAsString("user", null);
            password = reader.getAttrAsString("password", null);
            setOriginalCharsetName(reader.getAttrAsString("originalCharset", null));
            setNewCharsetName(reader.getAttrAsString("newCharset", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JDBC").attr("driver", driver).attr("url", url).attr("user", user).attr("password", password)
                .attr("originalCharset", getOriginalCharsetName()).attr("newCharset", getNewCharsetName()).end();
    }
}
