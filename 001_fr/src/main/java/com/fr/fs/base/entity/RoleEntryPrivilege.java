/*
 * A role's rights on one directory entry, addressed by type and entryid, with view, authorized and
 * edit stored as separate numeric columns. keyFields names only type and entryid. By
 * RolePrivilege's rule, a new privilege for the same entry therefore replaces the old one whatever
 * its three rights are. The mapper stores rows in FR_T_COMPANYROLE_ENTRY or FR_T_CUSTOMROLE_ENTRY.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

import java.sql.Types;

/**
 * 目录节点的权限: 查看, 授权, 编辑
 */
public class RoleEntryPrivilege extends RolePrivilege {

    /**
     * The three rights are BIGINT columns, matching the long fields below.
     */
    private static final FieldColumnMapper[] FIELDS = {
            new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
            new CommonFieldColumnMapper("entryid", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("view", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("authorized", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("edit", Types.BIGINT, new ColumnSize(8), false)
    };
    public static final ObjectTableMapper COMPANY_TABLE_MAPPER = mapper(RoleEntryPrivilege.class, "ENTRY", true, FIELDS);
    public static final ObjectTableMapper CUSTOM_TABLE_MAPPER = mapper(RoleEntryPrivilege.class, "ENTRY", false, FIELDS);

    private int type;
    private long entryid;
    private long view;
    private long authorized;
    private long edit;

    public RoleEntryPrivilege() {
    }

    /**
     * Builds a privilege that has not been stored yet. roleid is set afterwards through setRoleid,
     * and id stays -1.
     */
    public RoleEntryPrivilege(int type, long entryid, long view, long authorized, long edit) {
        this.type = type;
        this.entryid = entryid;
        this.view = view;
        this.authorized = authorized;
        this.edit = edit;
    }

    public int getType() {
        return type;
    }

    public long getEntryid() {
        return entryid;
    }

    public long getView() {
        return view;
    }

    public long getAuthorized() {
        return authorized;
    }

    public long getEdit() {
        return edit;
    }

    public String[] keyFields() {
        return new String[]{"type", "entryid"};
    }
}
