/*
 * Copies a date column key's field, position and relation path, but fixes the grouping to
 * year-month-day.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.data.BIConstant;

/**
 * 日期区间过滤用的列:总按年月日分组
 */
public class DateDeltraFilterColumnKey extends DateColumnKey {

    private static final long serialVersionUID = -2530616938575779734L;

    public DateDeltraFilterColumnKey(DateColumnKey key) {
        super(key, key.getColumnIndex(), BIConstant.DATEGROUP2.YMD);
        // getRelationList(null) returns the source's array itself when one is set, so both keys
        // share that array.
        setRelationList(key.getRelationList(null));
    }
}
