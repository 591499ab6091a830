/*
 * A role's view and design rights on one module, keyed by moduleid. equals, hashCode and keyFields
 * all rest on moduleid alone. Two privileges for the same module therefore compare equal even when
 * their rights differ, and a set of them holds one entry per module. toJSONObject and toString
 * expose the id under the key id, together with view and design.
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
 * 模块权限, 模块id见FSConstants.MODULEID; 同一模块的权限相等
 */
public class RoleModulePrivilege extends RolePrivilege {

    private static final FieldColumnMapper[] FIELDS = {
            new CommonFieldColumnMapper("moduleid", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("view", Types.BIGINT, new ColumnSize(8), false),
            new CommonFieldColumnMapper("design", Types.BIGINT, new ColumnSize(8), false)
    };
    public static final ObjectTableMapper COMPANY_TABLE_MAPPER = mapper(RoleModulePrivilege.class, "MODULE", true, FIELDS);
    public static final ObjectTableMapper CUSTOM_TABLE_MAPPER = mapper(RoleModulePrivilege.class, "MODULE", false, FIELDS);

    private long moduleid;
    private long view;
    private long design;

    public RoleModulePrivilege() {
    }

    public RoleModulePrivilege(long moduleId, long view, long design) {
        this.moduleid = moduleId;
        this.view = view;
        this.design = design;
    }

    public long getModuleid() {
        return moduleid;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        // The JSON key is id, not moduleid, so readers of this JSON must use that name.
        jo.put("id", moduleid);
        jo.put("view", view);
        jo.put("design", design);
        return jo;
    }

    public String[] keyFields() {
        return new String[]{"moduleid"};
    }

    public boolean equals(Object o) {
        return o instanceof RoleModulePrivilege && ((RoleModulePrivilege) o).moduleid == moduleid;
    }

    public int hashCode() {
        // The cast keeps the low 32 bits of the id; module id 7 hashes to 7.
        return (int) moduleid;
    }

    public String toString() {
        return toJSONObject().toString();
    }
}
