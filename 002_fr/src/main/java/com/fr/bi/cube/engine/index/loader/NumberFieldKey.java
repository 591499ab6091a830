/*
 * Identifies a numeric grouping by its group info, column index and relation chain, with equals
 * and hashCode agreeing on all three.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.report.data.group.NumberGroup;

import java.util.Arrays;

public class NumberFieldKey {
	private NumberGroup.GroupInfo info;
    private int columnIndex;
    /**
     * Stored by reference, not copied; changing the array after the key is hashed changes its
     * hash.
     */
    private BITableRelation[] relation;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + columnIndex;
        result = prime * result + ((info == null) ? 0 : info.hashCode());
        // Arrays.hashCode hashes element by element and gives 0 for a null array, matching
        // Arrays.equals in equals.
        result = prime * result + Arrays.hashCode(relation);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NumberFieldKey other = (NumberFieldKey) obj;
        if (columnIndex != other.columnIndex) {
            return false;
        }
        // A null info matches only another null info.
        if (info == null) {
            if (other.info != null) {
                return false;
            }
        } else if (!info.equals(other.info)) {
            return false;
        }
        // Chains match element by element; two null arrays count as equal.
        if (!Arrays.equals(relation, other.relation)) {
            return false;
        }
        return true;
    }

    public NumberFieldKey(NumberGroup.GroupInfo info, int colIndex, BITableRelation[] relation) {
        this.info = info;
        this.columnIndex = colIndex;
        this.relation = relation;
    }

}
