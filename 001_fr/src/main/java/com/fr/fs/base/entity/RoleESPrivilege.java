/*
 * Links a role to a directory entry by type and entryid, and keyFields names that pair as its
 * identity within the role. Its company and custom tables are named with the ES suffix.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

import java.sql.Types;

/**
 * 目录节点的ES权限
 */
public class RoleESPrivilege extends RolePrivilege {

    private static final FieldColumnMapper[] FIELDS = {
            new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
            new CommonFieldColumnMapper("entryid", Types.BIGINT, new ColumnSize(8), false)
    };
    /**
     * These produce FR_T_COMPANYROLE_ES and FR_T_CUSTOMROLE_ES, each with id and roleid ahead of
     * type and entryid.
     */
    public static final ObjectTableMapper COMPANY_TABLE_MAPPER = mapper(RoleESPrivilege.class, "ES", true, FIELDS);
    public static final ObjectTableMapper CUSTOM_TABLE_MAPPER = mapper(RoleESPrivilege.class, "ES", false, FIELDS);

    private int type;
    private long entryid;

    public int getType() {
        return type;
    }

    public long getEntryid() {
        return entryid;
    }

    public String[] keyFields() {
        return new String[]{"type", "entryid"};
    }
}
