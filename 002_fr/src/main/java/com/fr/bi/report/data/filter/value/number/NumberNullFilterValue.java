/*
 * Keeps only missing values: rows come straight from the inherited null index, and a node passes
 * when getNodeValue returns null for the given target key.
 */
package com.fr.bi.report.data.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;

/**
 * 为空
 */
public class NumberNullFilterValue extends AbstractNumberFilterValue {

    public int getType() {
        return BIConstant.TARGETFILTERTYPE.ISNULL;
    }

    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        return createNullIndex(ck, tableBelongTo);
    }

    /**
     * This is the exact negation of NumberNotNullFilterValue.showNode.
     */
    public boolean showNode(Node node, TargetGettingKey targetKey) {
        return getNodeValue(node, targetKey) == null;
    }
}
