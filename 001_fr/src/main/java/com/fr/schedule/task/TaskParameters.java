/*
 * Turns a task's stored JSON parameter array into Parameter objects, one per array entry and in
 * the same order.
 */
package com.fr.schedule.task;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.impl.TableColumn;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

/**
 * 任务参数存为JSON数组: {"name":..,"value":..}, 以"="开头的值是公式;
 * {"name":..,"tabledata":..,"column":n}为服务器数据集的第n列(从0数起), 每行一组参数
 */
class TaskParameters {

    private TaskParameters() {
    }

    /**
     * Blank input gives an empty array. Malformed JSON throws from the JSONArray constructor.
     */
    static Parameter[] parse(String json) throws Exception {
        if (StringUtils.isBlank(json)) {
            return new Parameter[0];
        }
        JSONArray array = new JSONArray(json);
        Parameter[] parameters = new Parameter[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            Object value;
            // A tabledata entry becomes a TableColumn built from the data set name and column
            // index. A missing column index makes getInt throw.
            if (jo.has("tabledata")) {
                value = new TableColumn(jo.getString("tabledata"), jo.getInt("column"));
            } else {
                String text = jo.optString("value", "");
                // Example: "=today()" becomes a Formula, keeping the leading "=", while "10" stays
                // the string "10". A missing value becomes "".
                value = text.startsWith("=") ? (Object) new Formula(text) : text;
            }
            // Every entry needs a name, or getString throws and the whole parse fails.
            parameters[i] = new Parameter(jo.getString("name"), value);
        }
        return parameters;
    }
}
