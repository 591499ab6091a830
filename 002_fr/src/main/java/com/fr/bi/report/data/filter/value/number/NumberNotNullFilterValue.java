/*
 * Keeps values that are present: the row index is the complement of the null index, and a node is
 * shown only when getNodeValue returns a value.
 */
package com.fr.bi.report.data.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;

/**
 * 不为空
 */
public class NumberNotNullFilterValue extends AbstractNumberFilterValue {

    public int getType() {
        return BIConstant.TARGETFILTERTYPE.NOTNULL;
    }

    /**
     * Exactly the rows NumberNullFilterValue selects are excluded here.
     */
    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        return createNullIndex(ck, tableBelongTo).NOT();
    }

    public boolean showNode(Node node, TargetGettingKey targetKey) {
        return getNodeValue(node, targetKey) != null;
    }
}
