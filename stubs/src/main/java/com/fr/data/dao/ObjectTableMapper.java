// Stand-in for the host's DAO table mapper: which bean class is kept in which table, field by field.
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

import java.util.ArrayList;
import java.util.List;

public class ObjectTableMapper {

    private Class beanClass;
    private Table table;
    private FieldColumnMapper[] fieldColumnMappers;
    private String[][] uniqueKeys;
    private String[][] indexKeys;

    public ObjectTableMapper(Class beanClass, Table table, FieldColumnMapper[] fieldColumnMappers,
                             String[][] uniqueKeys, String[][] indexKeys) {
        this.beanClass = beanClass;
        this.table = table;
        this.fieldColumnMappers = fieldColumnMappers;
        this.uniqueKeys = uniqueKeys;
        this.indexKeys = indexKeys;
    }

    public Class getBeanClass() {
        return beanClass;
    }

    public String getTableName() {
        return "\"" + table.getName().toUpperCase() + "\"";
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        return fieldColumnMappers;
    }

    public FieldColumnMapper getPrimaryKey() {
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].isPrimaryKey()) {
                return fieldColumnMappers[i];
            }
        }
        return null;
    }

    public FieldColumnMapper getFieldColumnMapper(String fieldName) {
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getFieldName().equals(fieldName)) {
                return fieldColumnMappers[i];
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + table.getName());
    }

    /**
     * 建表和索引的语句, 表已存在时不重建
     */
    public List<String> createTableSQLs() {
        List<String> sqls = new ArrayList<String>();
        StringBuffer sb = new StringBuffer("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(fieldColumnMappers[i].columnDefinition());
        }
        if (uniqueKeys != null) {
            for (int i = 0; i < uniqueKeys.length; i++) {
                if (uniqueKeys[i].length == 1 && getFieldColumnMapper(uniqueKeys[i][0]).isPrimaryKey()) {
                    continue;
                }
                sb.append(", UNIQUE (").append(columns(uniqueKeys[i])).append(")");
            }
        }
        sqls.add(sb.append(")").toString());
        if (indexKeys != null) {
            for (int i = 0; i < indexKeys.length; i++) {
                sqls.add("CREATE INDEX IF NOT EXISTS \"" + table.getName().toUpperCase() + "_I" + i + "\" ON "
                        + getTableName() + " (" + columns(indexKeys[i]) + ")");
            }
        }
        return sqls;
    }

    private String columns(String[] fieldNames) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fieldNames.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(getFieldColumnMapper(fieldNames[i]).getColumnName());
        }
        return sb.toString();
    }
}
