/*
 * Base for every per-role privilege kind. It holds the row id and the owning roleid, and its
 * mapper helper builds the table layout the subclasses share. Each subclass declares through
 * keyFields which of its columns identify a privilege within a role.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * 角色的一项权限, 公司角色和自定义角色的权限各存一张表(FR_T_COMPANYROLE_xxx, FR_T_CUSTOMROLE_xxx)
 */
public abstract class RolePrivilege {

    private long id = -1;
    private long roleid;

    public long getRoleid() {
        return roleid;
    }

    public void setRoleid(long roleid) {
        this.roleid = roleid;
    }

    /**
     * 同一角色中标识这项权限的字段, 新加的权限替换这些字段相同的旧权限
     */
    public abstract String[] keyFields();

    /**
     * 权限表: 主键id, 角色roleid, 再加各自的列
     */
    protected static ObjectTableMapper mapper(Class cls, String kind, boolean companyRole, FieldColumnMapper[] fields) {
        // Two extra slots hold the shared id and roleid columns. For example, three subclass
        // fields give an array of five, with the subclass columns copied in from index 2.
        FieldColumnMapper[] all = new FieldColumnMapper[fields.length + 2];
        all[0] = new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8));
        all[1] = new CommonFieldColumnMapper("roleid", Types.BIGINT, new ColumnSize(8), false);
        System.arraycopy(fields, 0, all, 2, fields.length);
        // For example, kind MODULE with companyRole true names the table FR_T_COMPANYROLE_MODULE.
        return new ObjectTableMapper(cls, new Table((companyRole ? "FR_T_COMPANYROLE_" : "FR_T_CUSTOMROLE_") + kind),
                all, null, new String[][]{{"roleid"}});
    }
}
