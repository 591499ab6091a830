/*
 * Checks that the three bitmap forms of a row set give the same answers: an ID list, a word-array
 * SmallGroupValueIndex and a LargeGroupValueIndex. Helpers build each form from row numbers over a
 * fixed 100-row space. Results are read back as row lists through per-row or batch traversal, so
 * each test compares plain lists. Tests cover AND, OR and NOT across every pairing of forms,
 * set-row counts and early-stopping traversal. They also cover the empty and full cases, including
 * a Small index whose row count exactly fills its two words.
 */
package com.fr.bi.cube.engine.index;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupValueIndexTest {

    /**
     * Size of the row space for most indexes here; NOT must return only rows below it, so a 4-row
     * index negates to 96 rows.
     */
    private static final long ROWS = 100;

    private static GroupValueIndex small(int... rows) {
        return small(ROWS, rows);
    }

    /**
     * Fills two 64-bit words most-significant-bit first: row r goes to word r>>6 at bit 63-(r&63).
     * Row 1 sets 1L<<62 in word 0, and row 64 sets 1L<<63, the sign bit, in word 1. Rows must be
     * below 128 or the array index fails; rowCount may be smaller than 128, leaving spare bits
     * past it.
     */
    private static GroupValueIndex small(long rowCount, int... rows) {
        SmallGroupValueIndex s = new SmallGroupValueIndex(2, rowCount);
        long[] words = new long[2];
        for (int r : rows) {
            words[r >> 6] |= 1L << (63 - (r & 63));
        }
        // Each word is passed once, after all of its bits are set.
        for (int i = 0; i < words.length; i++) {
            s.addValueByIndex(i, words[i]);
        }
        return s;
    }

    /**
     * The same rows in three forms, always in the order ID, Small, Large; callers pick [1] for the
     * Small form and [2] for the Large one.
     */
    private static GroupValueIndex[] forms(int... rows) {
        return new GroupValueIndex[]{new IDGroupValueIndex(rows, ROWS), small(rows),
                LargeGroupValueIndex.createLargeGroupValueIndex(ROWS, rows)};
    }

    /**
     * Rows come back in the order the index visits them, which the tests expect to be ascending.
     */
    private static List<Integer> rows(GroupValueIndex gvi) {
        final List<Integer> list = new ArrayList<Integer>();
        gvi.Traversal(new SingleRowTraversalAction() {
            public void actionPerformed(int row) {
                list.add(row);
            }
        });
        return list;
    }

    /**
     * Same rows as rows(), but through the action that receives arrays, so both traversal paths
     * are checked against one expected list.
     */
    private static List<Integer> batchRows(GroupValueIndex gvi) {
        final List<Integer> list = new ArrayList<Integer>();
        gvi.Traversal(new TraversalAction() {
            public void actionPerformed(int[] rows) {
                for (int r : rows) {
                    list.add(r);
                }
            }
        });
        return list;
    }

    @Test
    public void algebraAgreesInAllThreeForms() {
        // Nine pairs, so each form is combined with each other form and with itself. With
        // a={1,5,64,99} and b={5,6,99}, AND keeps 5 and 99, and OR gives the five rows of both.
        for (GroupValueIndex a : forms(1, 5, 64, 99)) {
            for (GroupValueIndex b : forms(5, 6, 99)) {
                String pair = a.getClass().getSimpleName() + "/" + b.getClass().getSimpleName();
                assertEquals(pair, Arrays.asList(5, 99), rows(a.AND(b)));
                assertEquals(pair, Arrays.asList(1, 5, 6, 64, 99), rows(a.OR(b)));
                assertEquals(pair, 5, a.OR(b).get1PostionCount());
                // Expected true because the sets share rows 5 and 99; the check against {2,3}
                // below, which shares none, expects false.
                assertTrue(pair, a.hasSameValue(b));
            }
            assertEquals(4, a.get1PostionCount());
            // Rows 63 and 64 sit on either side of the word boundary: 63 is the last bit of word
            // 0, and 64 is the first bit of word 1.
            assertTrue(a.isOneAt(64));
            assertFalse(a.isOneAt(63));
            assertEquals(Arrays.asList(1, 5, 64, 99), batchRows(a));
            List<Integer> not = rows(a.NOT());
            // 100 - 4 = 96; the Small form holds 128 bits, so this also expects its NOT to leave
            // rows 100 to 127 out.
            assertEquals(96, not.size());
            assertFalse(not.contains(64));
            assertTrue(not.contains(0));
            assertFalse(a.hasSameValue(forms(2, 3)[1]));
        }
    }

    @Test
    public void brokenableTraversalStopsWhenTheActionSaysSo() {
        // The action returns true from row 5 on, and the expected [1, 5] means traversal stops
        // right after the first true, with that row already seen.
        for (GroupValueIndex a : forms(1, 5, 64, 99)) {
            final List<Integer> seen = new ArrayList<Integer>();
            a.BrokenableTraversal(new BrokenTraversalAction() {
                public boolean actionPerformed(int row) {
                    seen.add(row);
                    return row >= 5;
                }
            });
            assertEquals(a.getClass().getSimpleName(), Arrays.asList(1, 5), seen);
        }
    }

    @Test
    public void emptyAndFullIndexes() {
        // forms() with no rows gives an empty index in each form; NOT of it must cover all 100
        // rows.
        for (GroupValueIndex empty : forms()) {
            assertEquals(0, empty.get1PostionCount());
            assertTrue(rows(empty).isEmpty());
            assertEquals(ROWS, empty.NOT().get1PostionCount());
            assertTrue(rows(empty.AND(forms(3)[2])).isEmpty());
            assertEquals(Arrays.asList(3), rows(empty.OR(forms(3)[1])));
        }
        GroupValueIndex all = LargeGroupValueIndex.createAllShowIndex(ROWS);
        assertEquals(ROWS, all.get1PostionCount());
        assertEquals(Arrays.asList(7), rows(all.AND(forms(7)[1])));
        // small(0) over 100 rows: NOT gives 99 rows, and OR with row 0 gives 100, not the 128 bits
        // the two words hold.
        GroupValueIndex full = small(0).NOT().OR(small(0));
        assertEquals(ROWS, full.get1PostionCount());
        // A row count of 128 fills both words exactly, so NOT has no spare bits to leave out, and
        // both the count and the row count are 128.
        full = small(128L, 0).NOT().OR(small(128L, 0));
        assertEquals(128, full.getRowCount());
        assertEquals(128, full.get1PostionCount());
        // The casts hold only if NOT of a Small index is itself a Small index; the static OR then
        // merges the two halves into all 128 rows.
        GroupValueIndex[] halves = {small(128L, 0).NOT(), small(128L, 0)};
        full = SmallGroupValueIndex.ORSmallGroupValueIndexs(new SmallGroupValueIndex[]{(SmallGroupValueIndex) halves[0], (SmallGroupValueIndex) halves[1]});
        assertEquals(128, full.get1PostionCount());
        assertEquals(128, full.getRowCount());
        assertTrue(LargeGroupValueIndex.createAllEmptyIndex(ROWS).isAllEmpty());
    }
}
