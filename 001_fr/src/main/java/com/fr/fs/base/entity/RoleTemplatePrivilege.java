/*
 * A role's rights on one template, identified by its path, with page view, write and design rights
 * held as numbers. equals, hashCode and keyFields all use the path alone. Privileges that differ
 * only in their rights therefore compare equal, and a hash set keeps one per path. toJSONObject
 * lists all four values under their field names, and toString prints that JSON. The tables are
 * FR_T_COMPANYROLE_TEMPLATE and FR_T_CUSTOMROLE_TEMPLATE.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;

import java.sql.Types;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 模板权限: 分页查看, 填报, 设计; 同一路径的权限相等
 */
public class RoleTemplatePrivilege extends RolePrivilege {

    private static final FieldColumnMapper[] FIELDS = {
            new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("page", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("write", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("design", Types.BIGINT, new ColumnSize(8), false)
    };
    public static final ObjectTableMapper COMPANY_TABLE_MAPPER = mapper(RoleTemplatePrivilege.class, "TEMPLATE", true, FIELDS);
    public static final ObjectTableMapper CUSTOM_TABLE_MAPPER = mapper(RoleTemplatePrivilege.class, "TEMPLATE", false, FIELDS);

    private String path;
    private long page;
    private long write;
    private long design;

    public RoleTemplatePrivilege() {
    }

    /**
     * Builds a privilege that has not been stored yet; roleid is set later through setRoleid.
     */
    public RoleTemplatePrivilege(String path, long page, long write, long design) {
        this.path = path;
        this.page = page;
        this.write = write;
        this.design = design;
    }

    public String getPath() {
        return path;
    }

    public long getPage() {
        return page;
    }

    public long getWrite() {
        return write;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("path", path);
        jo.put("page", page);
        jo.put("write", write);
        jo.put("design", design);
        return jo;
    }

    public String[] keyFields() {
        return new String[]{"path"};
    }

    public boolean equals(Object o) {
        // With a null path, equals returns false for every argument, while hashCode returns 0.
        return o instanceof RoleTemplatePrivilege && path != null && path.equals(((RoleTemplatePrivilege) o).path);
    }

    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    public String toString() {
        return toJSONObject().toString();
    }
}
