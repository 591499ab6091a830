/*
 * Identifies a directory node by type and id and carries three permission flags as longs. Equality
 * and hashing use only type and id, so a hash set keeps at most one element per node whatever its
 * flags. toJSONObject writes all five values out.
 */
package com.fr.fs.cache;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 目录节点的类型和id, 带查看, 授权, 编辑三个标记; 类型和id相同即相等
 */
public class EntryTypeAndID {

    private int type;
    private long id;
    private long view;
    private long authorized;
    private long edit;

    private EntryTypeAndID(int type, long id, long view, long authorized, long edit) {
        this.type = type;
        this.id = id;
        this.view = view;
        this.authorized = authorized;
        this.edit = edit;
    }

    public static EntryTypeAndID getInstance(int type, long id) {
        return new EntryTypeAndID(type, id, 0, 0, 0);
    }

    public static EntryTypeAndID getInstance(int type, long id, long view, long authorized, long edit) {
        return new EntryTypeAndID(type, id, view, authorized, edit);
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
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

    /**
     * 授权标记以design为键, 保存权限时也按design读回
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", type);
        jo.put("id", id);
        jo.put("view", view);
        jo.put("design", authorized);
        jo.put("edit", edit);
        return jo;
    }

    public boolean equals(Object o) {
        // Ignores view, authorized and edit, so changing a node's flags in a HashSet needs a
        // remove before the add, because HashSet.add keeps the existing equal element.
        return o instanceof EntryTypeAndID && ((EntryTypeAndID) o).type == type && ((EntryTypeAndID) o).id == id;
    }

    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does and mixes in type; for type 2
        // and id 5 it gives 2*31 + 5 = 67.
        return type * 31 + (int) (id ^ (id >>> 32));
    }

    public String toString() {
        return toJSONObject().toString();
    }
}
