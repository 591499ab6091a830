/*
 * Contract for filter conditions that are parsed from JSON with a user id and build an index of
 * matching rows for a column in a table.
 */
package com.fr.bi.report.data.filter.value;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

public interface FilterValue extends ParseJSONWithUID {

    @Override
    public int hashCode();

    public int getType();

    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo);
}
