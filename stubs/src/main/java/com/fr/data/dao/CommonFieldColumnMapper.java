// Stand-in for the host's DAO mapping of a plain (non-key) field.
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class CommonFieldColumnMapper extends FieldColumnMapper {

    public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean nullable) {
        super(fieldName, sqlType, columnSize, nullable);
    }

    public boolean isPrimaryKey() {
        return false;
    }
}
