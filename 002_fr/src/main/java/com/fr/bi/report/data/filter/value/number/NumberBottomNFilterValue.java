/*
 * Keeps the N smallest distinct values by reusing the top-N logic with isTop switched to false.
 */
package com.fr.bi.report.data.filter.value.number;

import com.fr.bi.data.BIConstant;

/**
 * 最小的N个
 */
public class NumberBottomNFilterValue extends NumberTopNFilterValue {

    public int getType() {
        return BIConstant.TARGETFILTERTYPE.BOTTOMN;
    }

    protected boolean isTop() {
        return false;
    }
}
