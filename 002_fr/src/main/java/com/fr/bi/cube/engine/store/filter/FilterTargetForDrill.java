/*
 * Reads a drill click on a measure value from JSON. It takes the clicked measure's name and that
 * cell's dimension values, and adds the values into the inherited dimensionMap.
 */
package com.fr.bi.cube.engine.store.filter;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 点在指标值上的钻取: widget_value为{target_name, dimension_value:[{维度名:值}...]}
 */
public class FilterTargetForDrill extends FilterDimensionForDrill {

    private String targetName;

    @Override
    public void parseJSON(JSONObject object) throws JSONException {
        // A null object leaves the earlier state untouched.
        if (object == null) {
            return;
        }
        JSONObject value = object.getJSONObject("widget_value");
        if (value.has("target_name")) {
            targetName = value.getString("target_name");
        }
        if (value.has("dimension_value")) {
            JSONArray ja = value.getJSONArray("dimension_value");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                JSONArray names = jo.names();
                // Each array element may hold several name-value pairs and all of them go into the
                // map; a later duplicate name overwrites the earlier value. An empty object yields
                // null names, which the loop guard skips.
                for (int j = 0; names != null && j < names.length(); j++) {
                    dimensionMap.put(names.getString(j), jo.get(names.getString(j)));
                }
            }
        }
    }

    public String getTargetName() {
        return targetName;
    }
}
