/*
 * Collects drill-down dimension values from a JSON object by copying the keys and values of every
 * object in its "widget_value" array into one shared map, which getDimensionMap then exposes. A
 * null object leaves the map unchanged.
 */
package com.fr.bi.cube.engine.store.filter;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;

import java.util.HashMap;
import java.util.Map;

public class FilterDimensionForDrill implements JSONParser {

    protected Map dimensionMap = new HashMap();

    @Override
    public void parseJSON(JSONObject object) throws JSONException {
        if(object==null){
            return;
        }
        JSONArray jsonArray = object.getJSONArray("widget_value");
        int size = jsonArray.length();
        for(int i=0;i<size;i++){
            JSONObject jo = jsonArray.getJSONObject(i);
            JSONArray names = jo.names();
            int namesLen = names.length();
            for (int j = 0; j < namesLen; j++) {
                String name = names.getString(j);
                // A later array entry overwrites an earlier one with the same key, so {a:1}
                // followed by {a:2} leaves a mapped to 2. The map is never cleared, so repeated
                // parses accumulate.
                dimensionMap.put(name,jo.get(name));
            }
        }
    }

    public Map getDimensionMap() {
        return dimensionMap;
    }
}
