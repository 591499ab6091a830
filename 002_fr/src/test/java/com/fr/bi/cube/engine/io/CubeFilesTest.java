/*
 * Round-trips values through the cube's file writers and readers in a temporary folder: strings,
 * doubles, dates, a sorted group string list and an array of row bitmaps. Each writer is closed
 * with clear() before its reader opens the same file, and every assertion reads rows back by
 * position. It also checks null handling for each type and that a reopened string writer keeps
 * earlier rows. Bitmaps must keep their concrete class and their set rows after a write and read.
 */
package com.fr.bi.cube.engine.io;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IDGroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.SortNIOWriteStringList;
import com.fr.bi.cube.engine.index.loader.GroupReader;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;
import com.fr.bi.cube.engine.io.read.StringReadMappedList;
import com.fr.bi.cube.engine.io.write.DateWriteMappedList;
import com.fr.bi.cube.engine.io.write.GroupValueIndexArrayWriter;
import com.fr.bi.cube.engine.io.write.StringWriteMappedList;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.newio.read.LongNIOReader;
import com.fr.bi.cube.engine.newio.write.DoubleNIOWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CubeFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void valuesAndBitmapsComeBackByRowAndAppendsContinue() throws Exception {
        File dir = tmp.getRoot();
        File strings = new File(dir, "primary_name.fcube");
        StringWriteMappedList sw = new StringWriteMappedList(strings, 10);
        sw.add(0, "北京");
        sw.add(1, null);
        sw.clear();
        // A new writer on the same file after clear() keeps rows 0 and 1: the reader below finds
        // all three rows.
        sw = new StringWriteMappedList(strings, 10);
        sw.add(2, "");
        sw.clear();
        StringReadMappedList sr = new StringReadMappedList(strings, 10);
        assertEquals("北京", sr.get(0));
        // Null comes back as null and the empty string as "", so the two stay distinct.
        assertNull(sr.get(1));
        assertEquals("", sr.get(2));
        sr.clear();

        File numbers = new File(dir, "group_number_n.fcube");
        DoubleNIOWriter dw = new DoubleNIOWriter(numbers);
        dw.add(0, 1.5);
        // A null double is read back as NaN, and an Integer is accepted and read back as -3.0.
        dw.add(1, null);
        dw.add(2, Integer.valueOf(-3));
        dw.clear();
        DoubleNIOReader dr = new DoubleNIOReader(numbers);
        assertEquals(1.5, dr.get(0), 0);
        assertTrue(Double.isNaN(dr.get(1)));
        assertEquals(-3, dr.get(2), 0);

        DateWriteMappedList dates = new DateWriteMappedList(dir.getPath(), "d");
        dates.add(0, new Date(2000));
        dates.add(1, null);
        dates.add(2, new Date(1000));
        dates.clear();
        LongNIOReader lr = new LongNIOReader(dates.getValueBaseFile());
        // A null date is stored as Long.MIN_VALUE in the value file.
        assertEquals(Long.MIN_VALUE, lr.get(1).longValue());
        // The other file lists the dates' millisecond values as strings, expected in the order
        // they were added and with no entry for null.
        assertEquals(Arrays.asList("2000", "1000"), GroupReader.readFromFile(dates.getOtherValueBaseFile()).getValueList());

        SortNIOWriteStringList groups = new SortNIOWriteStringList(new File(dir, "group_g.fcube"), 3, 10);
        groups.add(0, "b");
        groups.add(1, "a");
        groups.add(2, "b");
        // Three rows hold two distinct strings, so the merge returns 2, and the reader is opened
        // with that count.
        assertEquals(2, groups.saveAndCreateMergeValue());
        SortNIOReadStringList gr = new SortNIOReadStringList(new File(dir, "group_g.fcube"), 2, 10);
        // indexOf maps each string to its position in sorted order, a=0 and b=1, and maps an
        // absent value to -1.
        assertEquals(Arrays.toString(new int[]{1, 0, -1}), Arrays.toString(gr.indexOf(new String[]{"b", "a", "c"})));

        GroupValueIndexArrayWriter iw = new GroupValueIndexArrayWriter(new File(dir, "gzip__0__index.index").getPath());
        // One word for three rows; 1L << 62 is row 1, most-significant bit first.
        SmallGroupValueIndex small = new SmallGroupValueIndex(1, 3);
        small.addValueByIndex(0, 1L << 62);
        // ID form {0, 2}, Small form {1}, Large form {2}.
        GroupValueIndex[] written = {new IDGroupValueIndex(new int[]{0, 2}, 3), small,
                LargeGroupValueIndex.createLargeGroupValueIndex(3, new int[]{2})};
        for (int i = 0; i < written.length; i++) {
            iw.add(i, written[i]);
        }
        iw.clear();
        GroupValueIndexArrayReader ir = new GroupValueIndexArrayReader(new File(dir, "gzip__0__index.index").getPath(), 3);
        for (int i = 0; i < written.length; i++) {
            GroupValueIndex back = ir.get(i);
            // Each form must come back as the same class with the same count of set rows.
            assertEquals(written[i].getClass(), back.getClass());
            assertEquals(written[i].get1PostionCount(), back.get1PostionCount());
        }
        assertTrue(ir.get(1).isOneAt(1));
        // {0,2} AND ({2} OR {1}) = {0,2} AND {1,2} = {2}, mixing all three read-back forms.
        assertEquals(Arrays.asList(2), rowsOf(ir.get(0).AND(ir.get(2).OR(ir.get(1)))));
    }

    /**
     * Collects rows in traversal order.
     */
    private static java.util.List<Integer> rowsOf(GroupValueIndex gvi) {
        final java.util.List<Integer> rows = new java.util.ArrayList<Integer>();
        gvi.Traversal(new com.fr.bi.cube.engine.index.SingleRowTraversalAction() {
            public void actionPerformed(int row) {
                rows.add(row);
            }
        });
        return rows;
    }
}
