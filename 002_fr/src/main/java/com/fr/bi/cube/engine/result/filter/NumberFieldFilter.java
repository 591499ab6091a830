/*
 * Filters numeric nodes to a range whose ends may each be open or closed, with infinite defaults
 * meaning no bound. parseJSON reads the bounds and closedness flags from the "value" object,
 * contains tests a number against them, and AND intersects two ranges. The same four values feed
 * NumberGroup.GroupInfo and the report-level NumberFilter.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.filter.value.number.NumberInRangeFilterValue;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.target.filter.NumberFilter;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONObject;

public class NumberFieldFilter implements NodeFilter {
    /**
     * Defaults are negative and positive infinity with both ends closed, so an unparsed filter
     * accepts every number except NaN, which fails every comparison.
     */
    private double start = Double.NEGATIVE_INFINITY;
    private boolean closeMin = true;
    private double end = Double.POSITIVE_INFINITY;
    private boolean closeMax = true;

    public NumberFieldFilter() {

    }

    public boolean isAllShow() {
        // Only the bounds are checked and the closedness flags play no part, so an infinite end
        // that is open still counts as showing all.
        return start == Double.NEGATIVE_INFINITY && end == Double.POSITIVE_INFINITY;
    }

    @Override
    public int size() {
        return 2;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("value")) {
            jo = jo.getJSONObject("value");
            // Each key is optional. A missing one keeps the value already in the field, which on a
            // fresh filter is the default.
            if (jo.has("start")) {
                start = jo.getDouble("start");
            }
            if (jo.has("isClosedOnSmallSide")) {
                closeMin = jo.getBoolean("isClosedOnSmallSide");
            }
            if (jo.has("end")) {
                end = jo.getDouble("end");
            }
            if (jo.has("isClosedOnBigSide")) {
                closeMax = jo.getBoolean("isClosedOnBigSide");
            }
        }
    }

    /**
     * Intersection takes the larger start and the smaller end; each side keeps the closedness of the
     * input whose bound was chosen, and becomes open if the bounds are equal and either input is open.
     */
    public NodeFilter AND(NodeFilter filter) {
        // Worked example: [0, 10) ANDed with (0, 5]. The starts are equal, so closeMin becomes
        // true && false, which is open. The ends differ and 5 is smaller, so the end and its
        // closed flag come from the second filter, giving (0, 5]. An argument that is not a
        // NumberFieldFilter is ignored and this filter is returned.
        if (filter instanceof NumberFieldFilter) {
            NumberFieldFilter other = (NumberFieldFilter) filter;
            NumberFieldFilter targetFilter = new NumberFieldFilter();
            targetFilter.start = Math.max(start, other.start);
            targetFilter.closeMin = start == other.start ? closeMin && other.closeMin : (start > other.start ? closeMin : other.closeMin);
            targetFilter.end = Math.min(end, other.end);
            targetFilter.closeMax = end == other.end ? closeMax && other.closeMax : (end < other.end ? closeMax : other.closeMax);
            return targetFilter;
        }
        return this;
    }

    @Override
    public ColumnKey createNewColumnKey(ColumnKey key) {
        return key;
    }

    @Override
    public boolean contains(Object object) {
        // Non-numbers, null included, are rejected, and any Number is compared as a double.
        if (object instanceof Number == false) {
            return false;
        }
        double d = ((Number) object).doubleValue();
        // Example: for (0, 10], 0 fails the open start test and 10 passes the closed end test.
        return (closeMin ? d >= start : d > start) && (closeMax ? d <= end : d < end);

    }

    public NumberGroup.GroupInfo createNumberGroupInfo() {
        return NumberGroup.GroupInfo.createGroupInfo(start, closeMin, end, closeMax);
    }

    @Override
    public TargetFilter createTargetFilter(ColumnKey ck) {
        NumberInRangeFilterValue value = new NumberInRangeFilterValue(this.start, this.closeMin, this.end, this.closeMax);
        return new NumberFilter(value, ck);
    }
}
