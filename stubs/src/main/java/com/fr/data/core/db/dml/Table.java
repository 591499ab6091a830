// Stand-in for the host's SQL table name, as the DAO table mappers name their tables.
package com.fr.data.core.db.dml;

public class Table {

    private String name;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
