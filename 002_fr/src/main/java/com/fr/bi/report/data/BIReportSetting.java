/*
 * Reads a report setting's two optional grouping lists from JSON into nested string arrays, which
 * subclasses inherit along with the parse step. Both fields start as empty outer arrays rather
 * than null. A key missing from the JSON leaves its field as it was.
 */
package com.fr.bi.report.data;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

public abstract class BIReportSetting implements JSONParser {


    protected String[][] groups_of_dimensions = new String[0][];
    protected String[][] groups_of_targets = new String[0][];

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("groups_of_dimensions")) {
            groups_of_dimensions = jsonArrayToStringArray(jo.getJSONArray("groups_of_dimensions"));
        }
        if (jo.has("groups_of_targets")) {
            groups_of_targets = jsonArrayToStringArray(jo.getJSONArray("groups_of_targets"));
        }
    }

    /**
     * Builds one inner array per element, e.g. [["a","b"],["c"]] becomes {{"a","b"},{"c"}}; an
     * empty JSON array gives an empty outer array.
     */
    private static String[][] jsonArrayToStringArray(JSONArray ja) throws JSONException {
        String[][] res = new String[ja.length()][];
        int size = ja.length();
        for (int i = 0; i < size; i++) {
            JSONArray jArray = ja.getJSONArray(i);
            String[] ss = new String[jArray.length()];
            int size2 = jArray.length();
            for (int j = 0; j < size2; j++) {
                ss[j] = jArray.getString(j);
            }
            res[i] = ss;
        }
        return res;
    }

}
