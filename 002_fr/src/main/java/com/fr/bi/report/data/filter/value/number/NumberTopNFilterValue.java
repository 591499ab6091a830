/*
 * Keeps the values at or beyond the n-th distinct value from the top, so ties with that value all
 * stay. getLine finds that cut-off, createFilterIndex applies it to the whole column and showNode
 * to a node's siblings; isTop lets a subclass flip the direction.
 */
package com.fr.bi.report.data.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * 最大的N个:value为N,值相同的一起留下
 */
public class NumberTopNFilterValue extends AbstractNumberFilterValue {

    /**
     * Set from the value key only when present; left at 0, getLine returns null.
     */
    protected int n;

    public void parseJSON(JSONObject jo, long userId) throws Exception {
        if (jo.has("value")) {
            n = jo.getInt("value");
        }
    }

    public int getType() {
        return BIConstant.TARGETFILTERTYPE.TOPN;
    }

    protected boolean isTop() {
        return true;
    }

    /**
     * 第n个值(从大或从小数,去重),不足n个时是最后一个,没有值时为null
     */
    protected Double getLine(List<Double> values) {
        // TreeSet sorts ascending and drops duplicates; for values [5, 3, 5, 1] and n = 2 the list
        // is [1, 3, 5], reversed for top to [5, 3, 1], giving 3, so 5, 3 and 5 are kept.
        List<Double> distinct = new ArrayList<Double>(new TreeSet<Double>(values));
        if (distinct.isEmpty() || n < 1) {
            return null;
        }
        if (isTop()) {
            Collections.reverse(distinct);
        }
        // Clamping means an n larger than the distinct count picks the last entry and so keeps
        // everything.
        return distinct.get(Math.min(n, distinct.size()) - 1);
    }

    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        Double line = getLine(getColumnValues(ck));
        if (line == null) {
            // With no cut-off the filter uses the open interval (0, 0), which per contains holds
            // no number.
            return createRangeIndex(ck, tableBelongTo, NumberGroup.GroupInfo.createGroupInfo(0, false, 0, false));
        }
        NumberGroup.GroupInfo info = isTop() ? NumberGroup.GroupInfo.createGroupInfo(line, true, Double.POSITIVE_INFINITY, true)
                : NumberGroup.GroupInfo.createGroupInfo(Double.NEGATIVE_INFINITY, true, line, true);
        return createRangeIndex(ck, tableBelongTo, info);
    }

    public boolean showNode(Node node, TargetGettingKey targetKey) {
        Double v = getNodeValue(node, targetKey);
        Double line = getLine(getBrotherValues(node, targetKey));
        return v != null && line != null && (isTop() ? v >= line : v <= line);
    }

    public int hashCode() {
        return getType() * 31 + n;
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && n == ((NumberTopNFilterValue) obj).n;
    }
}
