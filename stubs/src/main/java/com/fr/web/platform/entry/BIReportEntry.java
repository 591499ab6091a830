// Stand-in for the host's BI report entry: a directory entry that opens a saved BI report by its id.
package com.fr.web.platform.entry;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

public class BIReportEntry extends BaseEntry {

    public static final int TYPE = 3;

    private long reportId = -1;

    public BIReportEntry() {
    }

    public int getEntryType() {
        return TYPE;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        super.parseJSON(jo);
        reportId = jo.optLong("reportId", -1);
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = super.createJSONConfig();
        jo.put("reportId", reportId);
        return jo;
    }
}
