// Stand-in for the host's plain data set column reference (a licensed feature).
package com.fr.data;

public class SimpleDSColumn {

    private String dsName;
    private String column;

    public SimpleDSColumn(String dsName, String column) {
        this.dsName = dsName;
        this.column = column;
    }

    public String getDsName() {
        return dsName;
    }

    public String getColumn() {
        return column;
    }
}
