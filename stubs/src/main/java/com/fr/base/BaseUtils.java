// Stand-in for the host's resource helpers: class-path resources.
package com.fr.base;

import java.io.InputStream;

public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * 读类路径下的资源, 没有时返回null
     */
    public static InputStream readResource(String path) {
        if (path == null) {
            return null;
        }
        return BaseUtils.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
    }

    /**
     * 解析JSON文本, 以"["开头的为JSONArray, 其余为JSONObject; 空文本返回null
     */
    public static Object jsonDecode(String text) throws com.fr.json.JSONException {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return text.trim().startsWith("[") ? (Object) new com.fr.json.JSONArray(text) : new com.fr.json.JSONObject(text);
    }

    /**
     * 模板里的文字转成显示的文字: null为空串, 换行统一为\n
     */
    public static String textToString(String text) {
        return text == null ? "" : text.replace("\r\n", "\n");
    }

    /**
     * 对象的JSON文本, JSONObject和JSONArray即其toString
     */
    public static String jsonEncode(Object object) {
        return org.json.JSONObject.valueToString(object);
    }
}
