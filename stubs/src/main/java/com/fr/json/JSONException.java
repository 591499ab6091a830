// Stand-in for the host's JSON error, handing on to org.json.
package com.fr.json;

public class JSONException extends org.json.JSONException {

    public JSONException(String message) {
        super(message);
    }
}
