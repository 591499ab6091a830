/*
 * Base of AND and OR result filters. It parses a condition array into child filters through
 * parseFilter, which picks the filter class from the keys present and recurses for nested groups.
 * getUsedTargets gathers measure names from all children.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.data.BIConstant;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 维度结果过滤的组合:andor + condition;单个条件有target_name时按指标值过滤,否则按维度自己的值
 */
public abstract class GeneralResultFilter implements ResultFilter {

    protected ResultFilter[] childs = new ResultFilter[0];

    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("condition")) {
            JSONArray ja = jo.getJSONArray("condition");
            // A new condition array replaces earlier children; with no condition key the children
            // stay as they were, empty at first.
            childs = new ResultFilter[ja.length()];
            for (int i = 0; i < childs.length; i++) {
                childs[i] = parseFilter(ja.getJSONObject(i));
            }
        }
    }

    public List<String> getUsedTargets() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < childs.length; i++) {
            // Null entries are skipped.
            if (childs[i] != null) {
                list.addAll(childs[i].getUsedTargets());
            }
        }
        return list;
    }

    public static ResultFilter parseFilter(JSONObject jo) throws Exception {
        ResultFilter filter;
        if (jo.has("andor")) {
            // Any andor value other than the AND constant gives an OR filter, and andor wins over
            // target_name when both keys are present.
            filter = ComparatorUtils.equals(jo.getString("andor"), BIConstant.FILTER.AND) ? new GeneralANDResultFilter() : new GeneralORResultFilter();
        } else if (jo.has("target_name")) {
            filter = new TargetValueDimensionFilter();
        } else {
            filter = new CurrentDimensionValueFilter();
        }
        filter.parseJSON(jo);
        return filter;
    }
}
