/*
 * Report node of entry type 1 that adds a template path to the base JSON form: parseJSON reads it
 * and createJSONConfig writes it under the key path.
 */
package com.fr.fs.schedule.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.platform.entry.BaseEntry;

/**
 * 报表节点, path为reportlets下模板的路径
 */
public class ReportletEntry extends BaseEntry {

    public static final int TYPE = 1;

    private String path;

    public ReportletEntry() {
    }

    public int getEntryType() {
        return TYPE;
    }

    public String getPath() {
        return path;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        // A missing path key leaves the field null.
        path = jo.optString("path", null);
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("path", path);
        return jo;
    }
}
