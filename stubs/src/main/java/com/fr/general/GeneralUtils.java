// Stand-in for the host's general helpers: a JSON object text as a map.
package com.fr.general;

import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * 空文本为空的map
     */
    public static Map jsonString2Map(String text) throws Exception {
        Map map = new HashMap();
        if (text == null || text.trim().length() == 0) {
            return map;
        }
        JSONObject jo = new JSONObject(text);
        for (Iterator it = jo.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            map.put(key, jo.get(key));
        }
        return map;
    }
}
