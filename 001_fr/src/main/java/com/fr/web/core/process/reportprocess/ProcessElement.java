/*
 * Contract shared by process and task records: id and name, two JSON forms (only the detailed one
 * may throw any exception), parsing back from JSON, cascading clear, and a public clone.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * 流程与任务的共同部分: 存在库中, 可与JSON互转, 删除时连同下属一起删除
 */
public interface ProcessElement extends Cloneable {

    long getId();

    void setId(long id);

    String getName();

    JSONObject createJSONObject() throws JSONException;

    JSONObject createDetailedJSONObject() throws Exception;

    void parseJSON(JSONObject jo);

    /**
     * 从库中删除, 连同下属
     */
    void clear();

    Object clone() throws CloneNotSupportedException;
}
