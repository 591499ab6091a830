/*
 * Keeps values strictly below an average, the complement of the at-or-above filter: the column
 * filter keeps [-Infinity, avg) over the whole column's average, and nodes are compared with the
 * average of their siblings.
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
 * 小于平均值
 */
public class NumberSmallThanAvgFilterValue extends AbstractNumberFilterValue {

    public int getType() {
        return BIConstant.TARGETFILTERTYPE.SMALLTHAN;
    }

    /**
     * The upper side is open, so a value equal to the average falls to the at-or-above filter
     * instead.
     */
    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        return createRangeIndex(ck, tableBelongTo, NumberGroup.GroupInfo.createGroupInfo(Double.NEGATIVE_INFINITY, true, avg(getColumnValues(ck)), false));
    }

    public boolean showNode(Node node, TargetGettingKey targetKey) {
        Double v = getNodeValue(node, targetKey);
        return v != null && v < avg(getBrotherValues(node, targetKey));
    }
}
