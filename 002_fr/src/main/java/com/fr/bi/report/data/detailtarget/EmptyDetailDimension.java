/*
 * Keeps a detail column's name when no field backs it, and yields null for every row.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;

/**
 * 找不到的明细列:没有字段,值都为空
 */
public class EmptyDetailDimension implements BIDetailTarget {

    private String name;

    public EmptyDetailDimension(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ColumnKey createSumaryKey() {
        // Column index -1 also makes BIDetailDimension.createDetailValue return null for this key.
        return new ColumnKey(new BIDataColumn(), -1);
    }

    public Object createDetailValue(ColumnKey key, Integer row) {
        return null;
    }
}
