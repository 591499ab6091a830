/*
 * Filters date grouping nodes to a range with an optional start and end DateKey, where a null
 * bound leaves that side open. contains tests a key against the bounds, AND narrows two ranges
 * into one, and parseJSON fills the bounds from a DateRange read out of the "value" object.
 * createNewColumnKey wraps date column keys in a DateDeltraFilterColumnKey, and createTargetFilter
 * passes the same range to the report-level DateFilter as a DateInRangeFilterValue.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.DateDeltraFilterColumnKey;
import com.fr.bi.report.data.filter.value.date.DateInRangeFilterValue;
import com.fr.bi.report.data.filter.value.date.DateRange;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONObject;

public class DateDeltraFilter implements NodeFilter {

    private DateKey start;
    private DateKey end;
    public static final int group = 0;

    public DateDeltraFilter() {

    }

    public DateDeltraFilter(DateKey start, DateKey end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean contains(Object object) {
        // Anything that is not a DateKey, null included, is rejected before the bounds are looked
        // at.
        if (object instanceof DateKey == false) {
            return false;
        }
        DateKey key = (DateKey) object;
        // A key is dropped only when it is smallThan start or largeThan end. A null bound skips
        // its test, so a filter with both bounds null accepts every DateKey.
        if (start != null && key.smallThan(start)) {
            return false;
        }
        if (end != null && key.largeThan(end)) {
            return false;
        }
        return true;
    }


    @Override
    public ColumnKey createNewColumnKey(ColumnKey key) {

        // Date columns get a new wrapper key instead of being changed in place, and any other key
        // comes back unchanged.
        if(key instanceof  DateColumnKey) {
            return new DateDeltraFilterColumnKey((DateColumnKey) key);
        }
        return key;
    }

    @Override
    public int size() {
        // Always 2, one per bound, whether or not the bounds are set.
        return 2;
    }

    @Override
    public NodeFilter AND(NodeFilter targetFilter) {
        // The result keeps the later of the two starts and the earlier of the two ends, and a null
        // bound yields to the other filter's bound. For example, start s1 and end e1 ANDed with
        // start s2, later than s1, and no end gives s2 to e1. An argument that is not a
        // DateDeltraFilter is ignored and this filter is returned.
        if (targetFilter instanceof DateDeltraFilter) {
            DateDeltraFilter df = new DateDeltraFilter();
            if (start == null) {
                df.start = ((DateDeltraFilter) targetFilter).start;
            } else {
                if (((DateDeltraFilter) targetFilter).start == null) {
                    df.start = start;
                } else {
                    df.start = start.smallThan(((DateDeltraFilter) targetFilter).start) ? ((DateDeltraFilter) targetFilter).start : start;
                }
            }
            if (end == null) {
                df.end = ((DateDeltraFilter) targetFilter).end;
            } else {
                if (((DateDeltraFilter) targetFilter).end == null) {
                    df.end = end;
                } else {
                    df.end = end.largeThan(((DateDeltraFilter) targetFilter).end) ? ((DateDeltraFilter) targetFilter).end : end;
                }
            }
            return df;
        }
        return this;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        // Without a "value" object the current bounds stay as they are, so a fresh filter stays
        // unbounded.
        if (jo.has("value")) {
            jo = jo.getJSONObject("value");
            DateRange range = new DateRange();
            range.parseJSON(jo);
            this.start = range.getStart();
            this.end = range.getEnd();
        }
    }

    @Override
    public boolean isAllShow() {
        return start == null && end == null;
    }

    public DateKey getStart() {
        return start;
    }

    public DateKey getEnd() {
        return end;
    }

    @Override
    public TargetFilter createTargetFilter(ColumnKey ck) {
        DateInRangeFilterValue value = new DateInRangeFilterValue();
        value.setRange(new DateRange(this.getStart(), this.getEnd()));
        return new com.fr.bi.report.data.target.filter.DateFilter(value, ck);
    }

}
