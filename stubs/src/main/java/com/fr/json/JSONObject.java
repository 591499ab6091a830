// Stand-in for the host's JSON object, handing on to org.json.
package com.fr.json;

import java.util.Collection;
import java.util.Map;

public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String source) throws JSONException {
        super(source);
        for (String key : keySet()) {
            super.put(key, toFR(opt(key)));
        }
    }

    /**
     * A copy whose nested objects and arrays are of these classes too.
     */
    public JSONObject(org.json.JSONObject source) {
        super();
        for (String key : source.keySet()) {
            super.put(key, toFR(source.opt(key)));
        }
    }

    /**
     * Nested values parsed by org.json become these classes, so callers can test and cast them.
     */
    static Object toFR(Object value) {
        if (value instanceof org.json.JSONObject && !(value instanceof JSONObject)) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray && !(value instanceof JSONArray)) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }

    public JSONObject put(String key, Object value) throws JSONException {
        super.put(key, toFR(value));
        return this;
    }

    public JSONObject put(String key, boolean value) throws JSONException {
        super.put(key, value);
        return this;
    }

    public JSONObject put(String key, int value) throws JSONException {
        super.put(key, value);
        return this;
    }

    public JSONObject put(String key, long value) throws JSONException {
        super.put(key, value);
        return this;
    }

    public JSONObject put(String key, double value) throws JSONException {
        super.put(key, value);
        return this;
    }

    public JSONObject put(String key, Collection<?> value) throws JSONException {
        super.put(key, new JSONArray(new org.json.JSONArray(value)));
        return this;
    }

    public JSONObject put(String key, Map<?, ?> value) throws JSONException {
        super.put(key, new JSONObject(new org.json.JSONObject(value)));
        return this;
    }

    public JSONObject optJSONObject(String key) {
        return (JSONObject) toFR(super.optJSONObject(key));
    }

    public JSONArray optJSONArray(String key) {
        return (JSONArray) toFR(super.optJSONArray(key));
    }

    public JSONArray names() {
        org.json.JSONArray names = super.names();
        return names == null ? null : new JSONArray(names);
    }

    /**
     * 解析出的下层对象换成本类, 换后留在原处
     */
    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof org.json.JSONObject) {
            JSONObject jo = new JSONObject(value.toString());
            super.put(key, jo);
            return jo;
        }
        throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
    }

    /**
     * 不是字符串的值取其文本
     */
    public String getString(String key) throws JSONException {
        Object value = get(key);
        return value instanceof String ? (String) value : value.toString();
    }

    /**
     * 下层的数组换成本类, 换后留在原处; 没有这个键或不是数组时抛出JSONException
     */
    public JSONArray getJSONArray(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof org.json.JSONArray) {
            JSONArray ja = new JSONArray(value.toString());
            super.put(key, ja);
            return ja;
        }
        throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
    }
}
