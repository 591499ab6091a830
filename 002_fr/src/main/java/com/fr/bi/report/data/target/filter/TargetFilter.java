/*
 * Contract for report filters: each parses itself from JSON with a user id, then builds a
 * GroupValueIndex either for a table key or for given columns of a table.
 */
package com.fr.bi.report.data.target.filter;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

public interface TargetFilter extends ParseJSONWithUID {
    GroupValueIndex createFilterIndex(BITableKey fieldIDs);

    int hashCode();

    GroupValueIndex createFilterIndex(ColumnKey[] cks, BITableKey tableKey);
}
