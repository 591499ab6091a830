/*
 * Links one user to one role. The same class is mapped to two link tables, FR_T_COMPANYROLE_USER
 * and FR_T_CUSTOMROLE_USER, with identical columns. The caller chooses which kind of role a row
 * belongs to by picking the mapper.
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
 * 用户属于一个角色: 公司角色和自定义角色各有一张表
 */
public class UserRole {

    /**
     * Company-role links: userid and roleid are both BIGINT and given false as their last
     * argument, and the pair is passed together as one key group.
     */
    public static final ObjectTableMapper COMPANY_TABLE_MAPPER = new ObjectTableMapper(UserRole.class,
            new Table("FR_T_COMPANYROLE_USER"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("userid", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("roleid", Types.BIGINT, new ColumnSize(8), false)
            },
            new String[][]{{"userid", "roleid"}},
            null);
    /**
     * Same layout as COMPANY_TABLE_MAPPER, so a UserRole read from either table fills the same
     * fields.
     */
    public static final ObjectTableMapper CUSTOM_TABLE_MAPPER = new ObjectTableMapper(UserRole.class,
            new Table("FR_T_CUSTOMROLE_USER"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("userid", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("roleid", Types.BIGINT, new ColumnSize(8), false)
            },
            new String[][]{{"userid", "roleid"}},
            null);

    private long id = -1;
    private long userid;
    private long roleid;

    public long getUserid() {
        return userid;
    }

    public long getRoleid() {
        return roleid;
    }
}
