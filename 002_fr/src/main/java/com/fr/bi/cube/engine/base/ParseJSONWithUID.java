/*
 * Contract for configuration objects that parse their JSON settings with the current user's id
 * available.
 */
package com.fr.bi.cube.engine.base;

import com.fr.json.JSONObject;

/**
 * 按当前用户解析的配置(过滤条件里可以有当前登录用户)
 */
public interface ParseJSONWithUID {

    public void parseJSON(JSONObject jo, long userId) throws Exception;
}
