/*
 * A company role: one row of FR_T_COMPANYROLE that links a post id to a department id, with a
 * description. TABLE_MAPPER binds the id, postid, departmentid and description fields to columns
 * of the same names.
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
 * 公司角色: 部门x岗位, 部门或岗位可以是"全部"
 */
public class CompanyRole {

    /**
     * The pair of postid and departmentid is passed to the mapper as its one multi-column key
     * group.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRole.class,
            new Table("FR_T_COMPANYROLE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("postid", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("departmentid", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true)
            },
            new String[][]{{"postid", "departmentid"}},
            null);

    /**
     * Starts at -1, and no constructor or method in this class changes it.
     */
    private long id = -1;
    private long postid;
    private long departmentid;
    private String description;

    /**
     * No-argument constructor; every field keeps its default, so id stays -1.
     */
    public CompanyRole() {
    }

    /**
     * Builds a role that has not been stored yet: id stays at -1 until it is filled from
     * elsewhere.
     */
    public CompanyRole(long postId, long departmentId, String description) {
        this.postid = postId;
        this.departmentid = departmentId;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public long getPostId() {
        return postid;
    }

    public long getDepartmentId() {
        return departmentid;
    }
}
