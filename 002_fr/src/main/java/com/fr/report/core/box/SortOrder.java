/*
 * Two ordering strategies over CellOrderData, each supplying a comparator, primary and secondary
 * keys, and spans. columnOrder compares and keys by the row fields, while rowOrder uses the column
 * fields. The extra rs and cs amounts are added to the secondary span in columnOrder and to the
 * primary span in rowOrder.
 */
package com.fr.report.core.box;

import java.util.Comparator;

/**
 * 迭代数组时按一定的顺序。
 * 
 */

public abstract class SortOrder{

    private static final Comparator rowComparator = new Comparator(){
        public int compare(Object o1, Object o2) {
            // Sorts ascending by primary value, computed by subtraction. Both arguments must be
            // CellOrderData or the cast fails.
            return ((CellOrderData)o1).rowPrimary - ((CellOrderData)o2).rowPrimary;
        }
    };

    private static final Comparator columnComparator = new Comparator(){
        public int compare(Object o1, Object o2) {
            return ((CellOrderData)o1).columnPrimary - ((CellOrderData)o2).columnPrimary;
        }
    };

    static final SortOrder columnOrder = new SortOrder(){
        @Override
        public Comparator getComparator(){
            return rowComparator;
        }
        @Override
        public int getPrimaryKey(CellOrderData t) {
            return t.rowPrimary;
        }
        @Override
        public int getSecondaryKey(CellOrderData t) {
            return t.rowSecondary;
        }
        @Override
        public int getPrimarySpan(CellOrderData t, int rs, int cs) {
            return t.primarySpan;
        }
        @Override
        public int getSecondarySpan(CellOrderData t, int rs, int cs) {
            // For example, secondarySpan 2 with rs 1 and cs 1 gives 4, while the primary span here
            // ignores rs and cs.
            return t.secondarySpan + rs + cs;
        }
    };

    static final SortOrder rowOrder = new SortOrder(){
        @Override
        public int getPrimaryKey(CellOrderData t) {
            return t.columnPrimary;
        }
        @Override
        public int getSecondaryKey(CellOrderData t) {
            return t.columnSecondary;
        }
        @Override
        public Comparator getComparator() {
            return columnComparator;
        }
        @Override
        public int getPrimarySpan(CellOrderData t, int rs, int cs) {
            return t.primarySpan + rs + cs;
        }
        @Override
        public int getSecondarySpan(CellOrderData t, int rs, int cs) {
            return t.secondarySpan;
        }
    };

    public abstract int getPrimaryKey(CellOrderData t);

    public abstract int getSecondaryKey(CellOrderData t);

    public abstract Comparator getComparator();

    public abstract int getPrimarySpan(CellOrderData t, int rs, int cs);

    public abstract int getSecondarySpan(CellOrderData t, int rs, int cs);
}
