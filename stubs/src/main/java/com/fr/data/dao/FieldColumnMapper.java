// Stand-in for the host's DAO field mapping: one bean field kept in one column of the same name.
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Types;

public abstract class FieldColumnMapper {

    private String fieldName;
    private int sqlType;
    private ColumnSize columnSize;
    private boolean nullable;

    protected FieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean nullable) {
        this.fieldName = fieldName;
        this.sqlType = sqlType;
        this.columnSize = columnSize;
        this.nullable = nullable;
    }

    public String getFieldName() {
        return fieldName;
    }

    public abstract boolean isPrimaryKey();

    /**
     * 列名取字段名的大写, 带引号, 这样保留字也能作列名
     */
    public String getColumnName() {
        return "\"" + fieldName.toUpperCase() + "\"";
    }

    /**
     * 建表语句中这一列的定义
     */
    public String columnDefinition() {
        String type;
        int size = columnSize == null ? 0 : columnSize.getSize();
        switch (sqlType) {
            case Types.BIGINT: type = "BIGINT"; break;
            case Types.INTEGER: type = "INTEGER"; break;
            case Types.SMALLINT: type = "SMALLINT"; break;
            case Types.TINYINT: type = "TINYINT"; break;
            case Types.BOOLEAN: case Types.BIT: type = "BOOLEAN"; break;
            case Types.DOUBLE: case Types.FLOAT: case Types.REAL: type = "DOUBLE PRECISION"; break;
            case Types.DATE: type = "DATE"; break;
            case Types.TIMESTAMP: type = "TIMESTAMP"; break;
            case Types.CHAR: type = "CHAR(" + Math.max(size, 1) + ")"; break;
            case Types.CLOB: case Types.LONGVARCHAR: type = "CLOB"; break;
            default: type = "VARCHAR(" + Math.max(size, 1) + ")";
        }
        return getColumnName() + " " + type + (isPrimaryKey() ? " PRIMARY KEY" : nullable ? "" : " NOT NULL");
    }
}
