/*
 * A post (job position) row in FR_T_POST holding a name and a description. TABLE_MAPPER maps its
 * three fields and, unlike CompanyRole and CustomRole, passes no key groups.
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
 * 岗位
 */
public class Post {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Post.class,
            new Table("FR_T_POST"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("postname", Types.VARCHAR, new ColumnSize(50), false),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255), true)
            },
            null,
            null);

    /**
     * Defaults to -1; no constructor or setter in this class changes it, and getPostname only
     * exposes the stored name.
     */
    private long id = -1;
    private String postname;
    private String description;

    public long getId() {
        return id;
    }

    public String getPostname() {
        return postname;
    }
}
