// Stand-in for the host's contract of an object filled from JSON.
package com.fr.json;

public interface JSONParser {

    void parseJSON(JSONObject jo) throws Exception;
}
