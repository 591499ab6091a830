// Stand-in for the host's directory entry: a node of the platform's entry tree (id, parent, name, description).
package com.fr.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public abstract class BaseEntry {

    /**
     * 新建的节点id为-1, 保存时分配; 根目录下的节点parentId为-1
     */
    protected long id = -1;
    protected long parentId = -1;
    protected String displayName;
    protected String description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 节点类型, 与权限中的类型相同
     */
    public abstract int getEntryType();

    public void parseJSON(JSONObject jo) throws JSONException {
        id = jo.optLong("id", -1);
        parentId = jo.optLong("parentId", -1);
        displayName = jo.optString("text", null);
        description = jo.optString("description", null);
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("parentId", parentId);
        jo.put("entryType", getEntryType());
        jo.put("text", displayName);
        jo.put("description", description);
        return jo;
    }

    /**
     * 管理界面用的配置, 叶子节点与createJSONConfig相同
     */
    public JSONObject createManagerJSONConfig(long userId) throws JSONException {
        return createJSONConfig();
    }
}
