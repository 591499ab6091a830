// Stand-in for the host's DAO primary key mapping: a long id, given out by the DAO session on save.
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class PrimaryKeyFCMapper extends FieldColumnMapper {

    public PrimaryKeyFCMapper(String fieldName, int sqlType, ColumnSize columnSize) {
        super(fieldName, sqlType, columnSize, false);
    }

    public boolean isPrimaryKey() {
        return true;
    }
}
