/*
 * A department row in FR_T_DEPARTMENT with a name and a parent department id, so departments form
 * a tree. TABLE_MAPPER maps four fields and passes no key groups.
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
 * 部门, parentid为上级部门, 顶层部门为-1
 */
public class Department {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Department.class,
            new Table("FR_T_DEPARTMENT"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
                    new CommonFieldColumnMapper("parentid", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true)
            },
            null,
            null);

    /**
     * Defaults to -1; nothing in this class assigns it.
     */
    private long id = -1;
    private String name;
    /**
     * Starts at -1, the top-level value, so a freshly constructed department counts as top level.
     */
    private long parentid = -1;
    private String description;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getParentid() {
        return parentid;
    }
}
