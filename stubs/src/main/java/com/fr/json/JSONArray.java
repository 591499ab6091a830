// Stand-in for the host's JSON array, handing on to org.json.
package com.fr.json;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(String source) throws JSONException {
        super(source);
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
