/*
 * Date filter on one column: parseJSON reads the column through ColumnFieldFilter, then builds a
 * DateFilterValue from the same JSON through BIConstant.DATEFILTERTYPE. Both createFilterIndex
 * overloads hand the work to that value, directly or through CubeUtils. Equality and hashing
 * combine the column key with the filter value.
 */
package com.fr.bi.report.data.target.filter;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.filter.value.date.DateFilterValue;
import com.fr.json.JSONObject;

public class DateFilter extends ColumnFieldFilter {
    private DateFilterValue filterValue;

    public DateFilter() {
    }

    public DateFilter(DateFilterValue filterValue, ColumnKey ck) {
        super(ck);
        this.filterValue = filterValue;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the column-key hash, so the filter value only refines it.
        int result = super.hashCode();
        result = prime * result + ((filterValue == null) ? 0 : filterValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals already rejects null and a different class before the cast below.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateFilter other = (DateFilter) obj;
        if (filterValue == null) {
            if (other.filterValue != null)
                return false;
        } else if (!filterValue.equals(other.filterValue))
            return false;
        return true;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        this.filterValue = BIConstant.DATEFILTERTYPE.createDateFilterValue(jo, userId);
    }

    @Override
    public GroupValueIndex createFilterIndex(BITableKey fieldIDs) {
        // A filter whose value was never set yields null instead of an index; group filters that
        // combine indexes receive that null.
        if (filterValue != null) {
            return filterValue.createFilterIndex(this.ck, fieldIDs);
        }
        return null;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey[] cks, BITableKey tableKey) {
        return CubeUtils.createFilterIndex(filterValue, cks, ck, tableKey);
    }
}
