// Stand-in for the host's JSON object, handing on to org.json.
package com.fr.json;

public class JSONObject extends org.json.JSONObject {

    public JSONObject() {
        super();
    }

    public JSONObject(String source) throws JSONException {
        super(source);
    }
}
