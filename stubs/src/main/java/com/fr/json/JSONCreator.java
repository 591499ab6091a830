// Stand-in for the host's contract of an object written as JSON.
package com.fr.json;

public interface JSONCreator {

    JSONObject createJSON() throws Exception;
}
