// Stand-in for the host's database connection settings: what opens a JDBC connection.
package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

public abstract class Connection implements XMLable, java.io.Serializable {

    private String originalCharsetName;
    private String newCharsetName;

    public abstract java.sql.Connection createConnection() throws Exception;

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * JDBC驱动类名
     */
    public abstract String getDriver();
}
