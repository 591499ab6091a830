/*
 * Keeps rows outside a date range by inverting the index the parent builds for the range, so it
 * selects exactly the rows the in-range condition drops.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

public class DateNotInRangeFilterValue extends DateRangeFilterValue {

    public DateNotInRangeFilterValue() {
        super();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        return super.createFilterIndex(ck, tableBelongTo).NOT();
    }


}
