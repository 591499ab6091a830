/*
 * Result filter that keeps or drops a node by testing the dimension's own value against a string
 * condition parsed from JSON. It names no targets, so it adds nothing to a dimension's used-target
 * list. It shows every node while no condition has been parsed.
 */
package com.fr.bi.report.data.dimension.filter;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.string.StringFilterValue;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CurrentDimensionValueFilter implements ResultFilter {

    private StringFilterValue filterValue;

    @Override
    public void parseJSON(JSONObject jsonObject) throws Exception {
        filterValue = BIConstant.STRINGFILTERTYPE.createStringFilterValue(jsonObject, -1);
    }

    @Override
    public List<String> getUsedTargets() {
        return new ArrayList<String>();
    }

    @Override
    public boolean showNode(BIDimension dimension, Node node, Map<String, TargetGettingKey> targetKeyMap) {
        if (filterValue != null) {
            return filterValue.showNode(dimension, node);
        } else {
            return true;
        }
    }
}
