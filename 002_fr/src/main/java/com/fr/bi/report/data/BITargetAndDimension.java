/*
 * Base for measures and dimensions that reads the name from JSON; a missing name key keeps the
 * current name, which starts as null.
 */
package com.fr.bi.report.data;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.json.JSONObject;

/**
 * 指标和维度的公共部分:名字
 */
public abstract class BITargetAndDimension implements BINameTargetAndDimension, ParseJSONWithUID {

    private String name;

    public String getName() {
        return name;
    }

    public void parseJSON(JSONObject jo, long userId) throws Exception {
        if (jo.has("name")) {
            name = jo.getString("name");
        }
    }
}
