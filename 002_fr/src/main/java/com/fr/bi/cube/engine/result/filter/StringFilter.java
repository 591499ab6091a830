/*
 * Filters nodes by membership in a set of selected values read from a JSON array. An empty set
 * normally means nothing was selected and every value shows. matchNone marks a set emptied by
 * intersecting two filters, which must match nothing. AND intersects two sets through
 * CubeUtils.andSet, and createTargetFilter passes the set to the report-level StringFilter.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.filter.value.string.StringINFilterValue;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 字符串筛选
 */
public class StringFilter implements NodeFilter {
    private Set filterValue;

    /**
     * True only when AND produced an empty intersection. setFilterSet and parseJSON clear it.
     */
    private boolean matchNone;

    public StringFilter() {
        filterValue = new HashSet();
    }

    @Override
    public boolean contains(Object object) {
        // Membership uses equals, so a value must match the stored element's type: an Integer
        // element does not match the String "1". On an empty set this rejects everything;
        // isAllShow is what marks that case as show-all.
        return filterValue.contains(object);
    }

    @Override
    public ColumnKey createNewColumnKey(ColumnKey key) {
        return key;
    }

    /**
     * 实际筛选个数
     */
    @Override
    public int size() {
        return filterValue.size();
    }

    @Override
    public NodeFilter AND(NodeFilter targetFilter) {
        if (targetFilter instanceof StringFilter) {
            StringFilter thatFilter = (StringFilter) targetFilter;
            // A filter that shows all adds no restriction, so the other one is returned as it is.
            // Otherwise {a, b} ANDed with {b, c} gives {b}, and {a} with {c} gives an empty set
            // with matchNone set, so it is not taken for show-all. An argument that is not a
            // StringFilter is returned in place of this filter.
            if (this.isAllShow()) {
                return thatFilter;
            }
            if (thatFilter.isAllShow()) {
                return this;
            }
            StringFilter df = new StringFilter();
            df.filterValue = CubeUtils.andSet(this.filterValue, thatFilter.filterValue);
            df.matchNone = df.filterValue.isEmpty();
            return df;
        }
        return targetFilter;
    }

    public void setFilterSet(Set filterValue) {
        this.filterValue = filterValue;
        // Clearing matchNone means an empty set passed here reads as show-all.
        this.matchNone = false;
    }

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        filterValue = new HashSet();
        matchNone = false;
        if (jo.has("value")) {

            JSONArray ja = jo.getJSONArray("value");
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                filterValue.add(ja.get(i));
            }
        }
    }

    @Override
    public boolean isAllShow() {
        return size() == 0 && !matchNone;
    }

    public Set getFilterSet() {
        return this.filterValue;
    }

    @Override
    public TargetFilter createTargetFilter(ColumnKey ck) {
        StringINFilterValue value = new StringINFilterValue(this.getFilterSet());
        return new com.fr.bi.report.data.target.filter.StringFilter(value, ck);
    }
}
