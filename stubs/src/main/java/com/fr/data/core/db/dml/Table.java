// Stand-in for the host's SQL table name: as the DAO table mappers name their tables, and with a schema for the cube's queries.
package com.fr.data.core.db.dml;

public class Table {

    private String schema;
    private String name;

    public Table(String name) {
        this.name = name;
    }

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
