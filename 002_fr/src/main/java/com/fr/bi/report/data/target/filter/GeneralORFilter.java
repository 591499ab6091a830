/*
 * Disjunction of child filters: each child builds its own index for the same table key or columns,
 * and the results are united with GroupValueIndex.OR in child order.
 */
package com.fr.bi.report.data.target.filter;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

public class GeneralORFilter extends GeneralFilter {

    public static String getAndOr() {
        return "or";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixing in "or" keeps an OR group from hashing the same as an AND group over the same
        // children.
        result = prime * result + getAndOr().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        return true;
    }

    @Override
    public GroupValueIndex createFilterIndex(BITableKey fieldIDs) {
        GroupValueIndex result = null;
        // The first child's index seeds the result; a null from it leaves result null and the next
        // child's index is used instead. No children means a null result.
        for (int i = 0, len = this.childs.length; i < len; i++) {
            GroupValueIndex gvi = this.childs[i].createFilterIndex(fieldIDs);
            if (result == null) {
                result = gvi;
            } else {
                result = result.OR(gvi);
            }
        }
        return result;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey[] cks, BITableKey tableKey) {
        // Same folding as above, over the column-array overload.
        GroupValueIndex result = null;
        for (int i = 0, len = this.childs.length; i < len; i++) {
            GroupValueIndex gvi = this.childs[i].createFilterIndex(cks, tableKey);
            if (result == null) {
                result = gvi;
            } else {
                result = result.OR(gvi);
            }
        }
        return result;
    }
}
