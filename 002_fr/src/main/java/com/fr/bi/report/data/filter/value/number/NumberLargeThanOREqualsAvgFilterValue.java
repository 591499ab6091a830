/*
 * Keeps values at or above an average: createFilterIndex averages the whole column and keeps [avg,
 * +Infinity], while showNode compares a node with the average of its sibling values.
 */
package com.fr.bi.report.data.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.group.NumberGroup;

/**
 * 大于或等于平均值:表上是列的平均,结果树上是同层结点的平均
 */
public class NumberLargeThanOREqualsAvgFilterValue extends AbstractNumberFilterValue {

    public int getType() {
        return BIConstant.TARGETFILTERTYPE.LARGETHANOREQUALS;
    }

    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        return createRangeIndex(ck, tableBelongTo, NumberGroup.GroupInfo.createGroupInfo(avg(getColumnValues(ck)), true, Double.POSITIVE_INFINITY, true));
    }

    /**
     * The sibling average is recomputed on every call, and nodes without a value are dropped.
     */
    public boolean showNode(Node node, TargetGettingKey targetKey) {
        Double v = getNodeValue(node, targetKey);
        return v != null && v >= avg(getBrotherValues(node, targetKey));
    }
}
