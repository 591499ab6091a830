// Stand-in for the host's JSON array, handing on to org.json.
package com.fr.json;

public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
        super();
    }

    public JSONArray(String source) throws JSONException {
        super(source);
    }
}
