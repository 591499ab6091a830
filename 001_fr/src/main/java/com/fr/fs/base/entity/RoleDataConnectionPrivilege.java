/*
 * Grants a role access to one data connection by name. RolePrivilege.mapper turns the same field
 * list into a company-role table and a custom-role table. Two privileges are equal exactly when
 * their names match, and keyFields also names this as the identifying field.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

import java.sql.Types;

/**
 * 数据连接权限, 按连接名
 */
public class RoleDataConnectionPrivilege extends RolePrivilege {

    private static final FieldColumnMapper[] FIELDS = {
            new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false)
    };
    public static final ObjectTableMapper COMPANY_TABLE_MAPPER = mapper(RoleDataConnectionPrivilege.class, "DATACONNECTION", true, FIELDS);
    public static final ObjectTableMapper CUSTOM_TABLE_MAPPER = mapper(RoleDataConnectionPrivilege.class, "DATACONNECTION", false, FIELDS);

    private String name;

    public RoleDataConnectionPrivilege() {
    }

    public RoleDataConnectionPrivilege(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String[] keyFields() {
        return new String[]{"name"};
    }

    public boolean equals(Object o) {
        // A null name never counts as equal, even to another privilege with a null name, while
        // hashCode maps it to 0.
        return o instanceof RoleDataConnectionPrivilege && name != null && name.equals(((RoleDataConnectionPrivilege) o).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
