/*
 * Inverts the inherited interval test while still dropping null values.
 */
package com.fr.bi.report.data.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;

/**
 * 不在区间内(空值不算)
 */
public class NumberNotInRangeFilterValue extends NumberInRangeFilterValue {

    public int getType() {
        return BIConstant.TARGETFILTERTYPE.NOTCONTAINS;
    }

    /**
     * The complement of the range index is ANDed with the negated null index, which removes null
     * rows from what the negation leaves.
     */
    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        return super.createFilterIndex(ck, tableBelongTo).NOT().AND(createNullIndex(ck, tableBelongTo).NOT());
    }

    public boolean showNode(Node node, TargetGettingKey targetKey) {
        Double v = getNodeValue(node, targetKey);
        return v != null && !range.contains(v);
    }
}
