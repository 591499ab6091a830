/*
 * Range expander that maps a box onto a run of length columns in the box's row, and finds a box's
 * position in a column range through the ExpandContext indexer.
 */
package com.fr.report.core.box;

import com.fr.cache.list.IntList;
import com.fr.stable.ColumnRow;

/**
 * 分组盒子
 *
 * 
 */
public class RangeBoxElement extends RangeExpander {

    private ExpandContext source;

    public RangeBoxElement(boolean zeroBased, int length, ExpandContext source) {
        super(zeroBased, length);
        this.source = source;
    }

    public ColumnRow[] getCellRows(CellSpan box, CellSpan span, CellSpan offset,
                                   CellSpan orig) {
        ColumnRow[] crs = new ColumnRow[length];
        for (int i = 0; i < length; i++) {
            // Column offsets start at 0 or 1 depending on zeroBased. For example, with zeroBased
            // false, length 3, offset.column 2, span.startColumn 5 and orig.startColumn 4, the
            // columns are 4, 5 and 6.
            int zeroOrOne = zeroBased ? i : i + 1;
            crs[i] = ColumnRow.valueOf(offset.column + zeroOrOne + span.startColumn - orig.startColumn,
                                       box.row);
        }
        return crs;
    }


    public int getBoxIndex(CellSpan box, CellSpan offset) {
        final int[] ks = IntList.range(offset.startColumn,
                                       offset.column + length);
        // When the range is not zero-based, the box column is shifted by one before the indexer
        // looks it up among the range values.
        int index = source.getIndexer().indexOf(box.column + (zeroBased ? 0 : 1), ks);
        return index;
    }
}
