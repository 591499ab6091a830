// Stand-in for the host's database table name: schema and table.
package com.fr.data.core.db.dml;

public class Table {

    private String schema;
    private String name;

    public Table(String schema, String name) {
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
