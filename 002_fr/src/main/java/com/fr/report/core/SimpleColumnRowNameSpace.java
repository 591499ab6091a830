/*
 * Collects the values of the cells in a calculated element case that fall inside a column-row
 * range, scanning every cell in the iterator's order.
 */
package com.fr.report.core;

import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 在算好的格子里取一个区域的值
 */
public class SimpleColumnRowNameSpace {

    private SimpleColumnRowNameSpace() {
    }

    /**
     * 区域里各格子的值,按格子的先后;只一个格子时就是它的值
     */
    public static Object resolveColumnRowRange(ColumnRowRange range, ElementCase ec) {
        List<Object> values = new ArrayList<Object>();
        for (Iterator it = ec.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            if (range.contains(ColumnRow.valueOf(cell.getColumn(), cell.getRow()))) {
                values.add(cell.getValue());
            }
        }
        // One match gives the bare value; zero or several give an Object[], so an empty range
        // yields an empty array, not null.
        if (values.size() == 1) {
            return values.get(0);
        }
        return values.toArray();
    }
}
