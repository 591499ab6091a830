// Stand-in for the host's JSON array, handing on to org.json.
package com.fr.json;

import java.util.Collection;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(String source) throws JSONException {
        super(source);
        for (int i = 0; i < length(); i++) {
            super.put(i, JSONObject.toFR(opt(i)));
        }
    }

    /**
     * A copy whose nested objects and arrays are of these classes too.
     */
    public JSONArray(org.json.JSONArray source) {
        super();
        for (int i = 0; i < source.length(); i++) {
            super.put(JSONObject.toFR(source.opt(i)));
        }
    }

    public JSONArray(Collection<?> values) {
        this(new org.json.JSONArray(values));
    }

    public JSONArray(Object array) throws JSONException {
        this(new org.json.JSONArray(array));
    }

    public JSONArray put(Object value) {
        super.put(JSONObject.toFR(value));
        return this;
    }

    public JSONObject optJSONObject(int index) {
        return (JSONObject) JSONObject.toFR(super.optJSONObject(index));
    }

    public JSONArray getJSONArray(int index) throws JSONException {
        return (JSONArray) JSONObject.toFR(super.getJSONArray(index));
    }

    /**
     * 解析出的下层对象换成本类, 换后留在原处
     */
    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof org.json.JSONObject) {
            JSONObject jo = new JSONObject(value.toString());
            super.put(index, jo);
            return jo;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    /**
     * 不是字符串的值取其文本
     */
    public String getString(int index) throws JSONException {
        Object value = get(index);
        return value instanceof String ? (String) value : value.toString();
    }
}
