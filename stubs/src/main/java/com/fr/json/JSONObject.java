// Stand-in for the host's JSON object, handing on to org.json.
package com.fr.json;

public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String source) throws JSONException {
        super(source);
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
