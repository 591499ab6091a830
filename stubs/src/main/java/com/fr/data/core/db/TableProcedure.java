// Stand-in for the host's table, view or procedure of a database: its schema and name.
package com.fr.data.core.db;

public class TableProcedure {

    private String schema;
    private String name;

    public TableProcedure(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }
}
