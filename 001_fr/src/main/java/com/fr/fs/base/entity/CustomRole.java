/*
 * A custom role stored in FR_T_CUSTOMROLE with a name and a description. TABLE_MAPPER maps the
 * three fields and gives rolename alone as its key group.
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
 * 自定义角色, id不大于-1000的是表数据中的角色
 */
public class CustomRole {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRole.class,
            new Table("FR_T_CUSTOMROLE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("rolename", Types.VARCHAR, new ColumnSize(50), false),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true)
            },
            new String[][]{{"rolename"}},
            null);

    /**
     * Defaults to -1; no constructor or setter in this class assigns it.
     */
    private long id = -1;
    /**
     * Read-only here: no constructor or setter fills rolename or description, and only the getters
     * read them.
     */
    private String rolename;
    private String description;

    public long getId() {
        return id;
    }

    public String getRolename() {
        return rolename;
    }

    public String getDescription() {
        return description;
    }
}
