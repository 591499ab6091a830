/*
 * Keeps rows or result-tree nodes whose number lies in one interval held as a
 * NumberGroup.GroupInfo. parseJSON replaces the interval, createFilterIndex turns it into a row
 * index through the inherited createRangeIndex, and showNode tests a node's value with
 * GroupInfo.contains.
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

/**
 * 在区间内: value {start, end, isClosedOnSmallSide, isClosedOnBigSide},没有的一端不限
 */
public class NumberInRangeFilterValue extends AbstractNumberFilterValue {

    /**
     * Defaults to the closed interval from negative to positive infinity, so a filter built
     * without bounds admits every value that is neither null nor NaN.
     */
    protected NumberGroup.GroupInfo range = NumberGroup.GroupInfo.createGroupInfo(Double.NEGATIVE_INFINITY, true, Double.POSITIVE_INFINITY, true);

    public NumberInRangeFilterValue() {
    }

    public NumberInRangeFilterValue(double start, boolean closeMin, double end, boolean closeMax) {
        range = NumberGroup.GroupInfo.createGroupInfo(start, closeMin, end, closeMax);
    }

    /**
     * Missing bounds become infinite and missing closed flags count as closed; for example {start:
     * 10, isClosedOnSmallSide: false} gives (10, +Infinity]. Without a value key the range is left
     * as it was.
     */
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        if (jo.has("value")) {
            JSONObject v = jo.getJSONObject("value");
            range = NumberGroup.GroupInfo.createGroupInfo(
                    v.has("start") ? v.getDouble("start") : Double.NEGATIVE_INFINITY,
                    !v.has("isClosedOnSmallSide") || v.getBoolean("isClosedOnSmallSide"),
                    v.has("end") ? v.getDouble("end") : Double.POSITIVE_INFINITY,
                    !v.has("isClosedOnBigSide") || v.getBoolean("isClosedOnBigSide"));
        }
    }

    public int getType() {
        return BIConstant.TARGETFILTERTYPE.CONTAINS;
    }

    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        return createRangeIndex(ck, tableBelongTo, range);
    }

    /**
     * A node with no value is never shown.
     */
    public boolean showNode(Node node, TargetGettingKey targetKey) {
        Double v = getNodeValue(node, targetKey);
        return v != null && range.contains(v);
    }

    /**
     * Adding getType makes the hash differ for the not-in-range subclass when both hold the same
     * range.
     */
    public int hashCode() {
        return range.hashCode() * 31 + getType();
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && range.equals(((NumberInRangeFilterValue) obj).range);
    }
}
