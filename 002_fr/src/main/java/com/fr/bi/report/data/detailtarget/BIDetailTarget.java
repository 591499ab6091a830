/*
 * Contract for one detail-table column: its key, and its cell value at a given row.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.BINameTargetAndDimension;

/**
 * 明细表的一列
 */
public interface BIDetailTarget extends BINameTargetAndDimension {

    public ColumnKey createSumaryKey();

    /**
     * 列所在表的第row行的值,row为null或-1时为null
     */
    public Object createDetailValue(ColumnKey key, Integer row);
}
