/*
 * Grants a role rights over either a department or a custom role; type tells the two apart, and
 * deporcroleid holds the id of whichever one applies. equals, hashCode and keyFields all use the
 * pair of type and id. mapper builds the company and custom table variants from the same two
 * columns.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

import java.sql.Types;

/**
 * 管理部门(类型1)或自定义角色(类型2)的权限
 */
public class RoleDepAndCRolePrivilege extends RolePrivilege {

    private static final FieldColumnMapper[] FIELDS = {
            new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
            new CommonFieldColumnMapper("deporcroleid", Types.BIGINT, new ColumnSize(8), false)
    };
    public static final ObjectTableMapper COMPANY_TABLE_MAPPER = mapper(RoleDepAndCRolePrivilege.class, "DEPANDCROLE", true, FIELDS);
    public static final ObjectTableMapper CUSTOM_TABLE_MAPPER = mapper(RoleDepAndCRolePrivilege.class, "DEPANDCROLE", false, FIELDS);

    public static final int DEPARTMENT = 1;
    public static final int CUSTOMROLE = 2;

    private int type;
    private long deporcroleid;

    public RoleDepAndCRolePrivilege() {
    }

    public RoleDepAndCRolePrivilege(int type, long deporcroleid) {
        this.type = type;
        this.deporcroleid = deporcroleid;
    }

    public int getType() {
        return type;
    }

    public long getDeporcroleid() {
        return deporcroleid;
    }

    public String[] keyFields() {
        return new String[]{"type", "deporcroleid"};
    }

    public boolean equals(Object o) {
        return o instanceof RoleDepAndCRolePrivilege && ((RoleDepAndCRolePrivilege) o).type == type
                && ((RoleDepAndCRolePrivilege) o).deporcroleid == deporcroleid;
    }

    public int hashCode() {
        // Combines type and id. For example, type 1 with id 5 gives 1*31+5 = 36. The cast keeps
        // only the low 32 bits of the id, which still agrees with equals.
        return type * 31 + (int) deporcroleid;
    }
}
