/*
 * Selects dates by season. A DateKey passes when its season field is in the filter's integer set,
 * and that set can also be turned into DateKeys that carry only the season.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.data.BIConstant;

import java.util.Set;

/**
 * 按季度筛选日期
 */
public class DateSeasonFilter extends DateFilter {

    public DateSeasonFilter() {
    }

    protected int getGroup() {
        return BIConstant.DATEGROUP2.S;
    }

    /**
     * 日期键的这一种日期的值在筛选的值中
     */
    public boolean contains(Object object) {
        // Non-DateKey objects and a null set never match.
        return object instanceof DateKey && set != null && set.contains(new Integer(((DateKey) object).get(BIConstant.DATE.SEASON)));
    }

    public Set<DateKey> getDateKeyFilterSet() {
        return DateYearFilter.createDateKeys(set, BIConstant.DATE.SEASON);
    }
}
