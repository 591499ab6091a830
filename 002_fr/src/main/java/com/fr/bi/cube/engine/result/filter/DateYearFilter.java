/*
 * Selects dates by year and holds the helper that the month and season filters share for turning
 * integer sets into DateKeys.
 */
package com.fr.bi.cube.engine.result.filter;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.data.BIConstant;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 按年筛选日期
 */
public class DateYearFilter extends DateFilter {

    public DateYearFilter() {
    }

    protected int getGroup() {
        return BIConstant.DATEGROUP2.Y;
    }

    /**
     * 日期键的这一种日期的值在筛选的值中
     */
    public boolean contains(Object object) {
        // Non-DateKey objects and a null set never match; the year field is boxed for the set
        // lookup.
        return object instanceof DateKey && set != null && set.contains(new Integer(((DateKey) object).get(BIConstant.DATE.YEAR)));
    }

    public Set<DateKey> getDateKeyFilterSet() {
        return createDateKeys(set, BIConstant.DATE.YEAR);
    }

    /**
     * 每个值一个日期键, 只设这一种日期的值
     */
    static Set<DateKey> createDateKeys(Set<Integer> values, int type) {
        // A null input gives an empty set. Each value becomes a new DateKey with only the given
        // field set, for example the values {3, 7} with MONTH give two keys.
        Set<DateKey> keys = new HashSet<DateKey>();
        if (values != null) {
            for (Iterator<Integer> it = values.iterator(); it.hasNext(); ) {
                DateKey key = new DateKey();
                key.set(type, it.next().intValue());
                keys.add(key);
            }
        }
        return keys;
    }
}
