/*
 * Result filter that shows a node according to a numeric condition on one named target's value.
 * parseJSON reads the target name and builds the condition. showNode looks up that target's key in
 * the supplied map and passes it with the node to the condition.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.number.NumberFilterValue;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TargetValueDimensionFilter implements ResultFilter {

    private NumberFilterValue filterValue;
    private String target_name;

    public TargetValueDimensionFilter() {

    }

    @Override
    public void parseJSON(JSONObject jsonObject) throws Exception {
        if (jsonObject.has("target_name")) {
            target_name = jsonObject.getString("target_name");
        }
        filterValue = BIConstant.TARGETFILTERTYPE.createNumberFilterValue(jsonObject, -1);
    }

    @Override
    public List<String> getUsedTargets() {
        List<String> targetNames = new ArrayList<String>();
        // The list always holds exactly one entry; when no target_name was parsed that entry is
        // null.
        targetNames.add(target_name);
        return targetNames;
    }

    @Override
    public boolean showNode(BIDimension dimension, Node node, Map<String, TargetGettingKey> targetKeyMap) {
        // Unlike the other filters here, a missing condition hides the node; a target name absent
        // from the map hands the condition a null key.
        if (filterValue != null) {
            return filterValue.showNode(node, targetKeyMap.get(target_name));
        } else {
            return false;
        }
    }
}
