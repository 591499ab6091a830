// Stand-in for the host's analysis entry: a directory entry that opens a saved analysis by its path.
package com.fr.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public class AnalysisEntry extends BaseEntry {

    public static final int TYPE = 2;

    private String path;

    public AnalysisEntry() {
    }

    public int getEntryType() {
        return TYPE;
    }

    public String getPath() {
        return path;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        path = jo.optString("path", null);
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("path", path);
        return jo;
    }
}
