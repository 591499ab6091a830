/*
 * Stores a set of row positions as a fixed-length array of 64-bit words, one bit per row, with row
 * n at word n >> 6 and bit 63 - (n & 63), so row 0 is the top bit of word 0. AND, OR and NOT build
 * new indexes and may hand back a LargeGroupValueIndex when the result is all set, all empty or
 * mostly zero words, while ORINDEX and ANDINDEX rewrite this array in place. The traversal methods
 * visit set bits in ascending row order and skip positions at or beyond rowCount. A cached count
 * of set bits and the isAllEmpty flag are state that the in-place writers reset or update.
 */
package com.fr.bi.cube.engine.index;

import com.fr.general.DateUtils;

public class SmallGroupValueIndex implements GroupValueIndex {
    private static final long serialVersionUID = -7735494022451553810L;
    /**
     * Bit words in the layout above; the other index passed to a word-by-word operation is read at
     * the same word positions, so it is expected to have at least as many words.
     */
    protected long[] array;
    /**
     * Starts true and is cleared when a nonzero word is written; writing zero words in place does
     * not set it back.
     */
    private volatile boolean isAllEmpty;
    /**
     * Number of valid rows; set bits at or past this position are padding that traversals ignore.
     */
    private long rowCount;
    /**
     * Batch size for Traversal(TraversalAction): row numbers are handed over 128 at a time.
     */
    private static final int INT_SIZE = 128;
    /**
     * Cached result of get1PostionCount; -1 marks it stale.
     */
    private long onecount = -1;

    public long getRowCount() {
        return rowCount;
    }

    /**
     * The new array is all zero words, so the index starts flagged as empty.
     */
    public SmallGroupValueIndex(int capacity, long rowCount) {
        this.array = new long[capacity];
        this.rowCount = rowCount;
        this.setAllEmpty(true);
    }

    /**
     * Intersects with another index and returns a new one, or one of the two inputs when one side
     * decides the result on its own, such as an empty side or an all-show LargeGroupValueIndex.
     */
    @Override
    public GroupValueIndex AND(GroupValueIndex G) {
        if (isAllEmpty()) {
            return this;
        }
        if (G instanceof SmallGroupValueIndex) {
            if (G.isAllEmpty()) {
                return G;
            }
            // Counts result words that came out zero, to choose the returned representation.
            int bingo = 0;
            long[] anoArray = ((SmallGroupValueIndex) G).array;
            int length = array.length;
            SmallGroupValueIndex sgvi = new SmallGroupValueIndex(length, rowCount);
            long[] arrayTHis = sgvi.array;
            for (int i = 0; i < length; i++) {
                arrayTHis[i] = array[i] & anoArray[i];
                if (arrayTHis[i] == 0l) {
                    bingo++;
                }
            }
            if (bingo == length) {
                return LargeGroupValueIndex.createAllEmptyIndex(rowCount);
            }
            // Mostly zero words go to LargeGroupValueIndex: with 16 words, 11 zero gives 0.6875
            // and switches, while 10 zero gives exactly 0.625 and stays small.
            if (((float) bingo) / (float) (length) > 0.625) {
                return new LargeGroupValueIndex(arrayTHis, rowCount);
            }
            // bingo == length already returned above, so this always marks the result non-empty.
            sgvi.setAllEmpty(bingo == length);
            return sgvi;
        }
        if (G instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex lgvi = (LargeGroupValueIndex) G;
            // AND with an index that shows every row changes nothing, so this same object is
            // returned rather than a copy.
            if (LargeGroupValueIndex.isAllShowLarge(lgvi)) {
                return this;
            }
            if (lgvi.isAllEmpty()) {
                return lgvi;
            }
            int length = this.array.length;
            IntList indexs = lgvi.indexs;
            LongList arrays = lgvi.arrays;
            LargeGroupValueIndex gi = new LargeGroupValueIndex(length, rowCount);
            int us = 0;
            boolean should = false;
            long value;
            // us points at the run of lgvi covering word i; run us spans words indexs[us] up to
            // indexs[us + 1] - 1, so indexs [0, 3, 8] with arrays [a, b] gives words 0-2 the value
            // a and words 3-7 the value b.
            for (int i = 0; i < length; i++) {
                if (indexs.get(us + 1) <= i) {
                    us++;
                }
                value = arrays.get(us) & array[i];
                gi.addValueByIndex(i, value);
                if (should || value != 0) {
                    should = true;
                }
            }
            gi.trim();
            return gi;
        }
        // An IDGroupValueIndex is first expanded into a LargeGroupValueIndex and the AND is
        // retried on that; any other type leaves this unchanged.
        if (G instanceof IDGroupValueIndex) return AND(((IDGroupValueIndex) G).createLargeGroupValueIndex());
        return this;
    }

    public boolean isAllEmpty() {
        return isAllEmpty;
    }

    @Override
    public void addValueByIndex(int index, long value) {
        // Any write invalidates the cached bit count.
        onecount = -1;
        array[index] = value;
        if (value != 0l) {
            this.isAllEmpty = false;
        }
    }

    @Override
    public void setLastPositionValue(int shiftL) {
        onecount = -1;
        int length = array.length;
        array[length - 1] = array[length - 1] << shiftL;
    }

    @Override
    public void trim() {
    }

    @Override
    public int size() {
        return array.length;
    }

    public void setAllEmpty(boolean isAllEmpty) {
        this.isAllEmpty = isAllEmpty;
    }

    /**
     * Tests one row: location 70 reads word 1 and shifts it left by 6, so the row's bit lands in
     * the sign bit and a negative value means it is set.
     */
    public boolean isOneAt(int location) {
        long value = array[location >> 6];
        long preIndex = value << (location & 0x3f);
        return preIndex < 0;
    }

    /**
     * ORs another index into this array in place.
     */
    public void ORINDEX(GroupValueIndex index) {
        onecount = -1;
        if (index instanceof SmallGroupValueIndex) {
            long[] ano = ((SmallGroupValueIndex) index).array;
            int capacity = array.length;
            for (int i = 0; i < capacity; i++) {
                // A zero word leaves the OR unchanged, so it is skipped.
                if (ano[i] == 0) {
                    continue;
                }
                this.array[i] = this.array[i] | ano[i];
                if (this.array[i] != 0) {
                    this.isAllEmpty = false;
                }
            }
        } else if (index instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex lgvi = (LargeGroupValueIndex) index;
            int size = lgvi.arrays.size();
            // Each nonzero run of the large index is ORed into every word from indexs[i] up to but
            // not including indexs[i + 1].
            for (int i = 0; i < size; i++) {
                long value = lgvi.arrays.get(i);
                if (value == 0) {
                    continue;
                }
                IntList indexs = lgvi.indexs;
                int us = indexs.get(i);
                int e = indexs.get(i + 1);
                for (; us < e; us++) {
                    this.array[us] = this.array[us] | value;
                    if (this.array[us] != 0) {
                        this.isAllEmpty = false;
                    }
                }
            }
        } else if (index instanceof IDGroupValueIndex) {
            // An IDGroupValueIndex is expanded to a LargeGroupValueIndex and handled by the branch
            // above.
            ORINDEX(((IDGroupValueIndex) index).createLargeGroupValueIndex());
        }
    }

    /**
     * A plain bitwise AND over every word, zero words and zero runs of a LargeGroupValueIndex
     * included. isAllEmpty is only ever cleared here, never set.
     */
    public void ANDINDEX(GroupValueIndex index) {
        onecount = -1;
        if (index instanceof SmallGroupValueIndex) {
            long[] ano = ((SmallGroupValueIndex) index).array;
            int capacity = array.length;
            for (int i = 0; i < capacity; i++) {
                this.array[i] = this.array[i] & ano[i];
                if (this.array[i] != 0) {
                    this.isAllEmpty = false;
                }
            }
        } else if (index instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex lgvi = (LargeGroupValueIndex) index;
            int size = lgvi.arrays.size();
            for (int i = 0; i < size; i++) {
                long value = lgvi.arrays.get(i);
                // Zero runs are applied as well, clearing every word they cover.
                IntList indexs = lgvi.indexs;
                int us = indexs.get(i);
                int e = indexs.get(i + 1);
                for (; us < e; us++) {
                    this.array[us] = this.array[us] & value;
                    if (this.array[us] != 0) {
                        this.isAllEmpty = false;
                    }
                }
            }
        } else if (index instanceof IDGroupValueIndex) {
            ANDINDEX(((IDGroupValueIndex) index).createLargeGroupValueIndex());
        }
    }

    /**
     * Unites with another index into a new one; a small result whose words are all ones becomes an
     * all-show LargeGroupValueIndex.
     */
    @Override
    public GroupValueIndex OR(GroupValueIndex G) {
        if (G instanceof SmallGroupValueIndex) {
            boolean should = true;
            long[] arr = ((SmallGroupValueIndex) G).array;
            int length = array.length;
            SmallGroupValueIndex sgvi = new SmallGroupValueIndex(length, rowCount);
            // bg counts all-ones words, should stays true only while every result word is zero.
            int bg = 0;
            for (int i = 0; i < length; i++) {
                sgvi.array[i] = array[i] | arr[i];
                if (sgvi.array[i] == -1) {
                    bg++;
                }
                if (sgvi.array[i] != 0) {
                    should = false;
                }
            }
            if (bg == length) {
                return LargeGroupValueIndex.createAllShowIndex(rowCount);
            }
            sgvi.setAllEmpty(should);
            return sgvi;
        } else if (G instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex lgvi = (LargeGroupValueIndex) G;
            int length = this.array.length;
            IntList indexs = lgvi.indexs;
            LongList arrays = lgvi.arrays;
            LargeGroupValueIndex gi = new LargeGroupValueIndex(length, rowCount);
            int us = 0;
            long a;
            long v;
            // Same run walk as in AND, writing the OR of each word into a new LargeGroupValueIndex
            // that trim then compacts.
            for (int i = 0; i < length; i++) {
                if (indexs.get(us + 1) <= i) {
                    us++;
                }

                v = arrays.get(us);
                a = v | array[i];
                gi.addValueByIndex(i, a);
            }
            gi.trim();
            return gi;
        }
        // An IDGroupValueIndex is expanded and retried; other types return this unchanged.
        if (G instanceof IDGroupValueIndex) return OR(((IDGroupValueIndex) G).createLargeGroupValueIndex());
        return this;
    }

    /**
     * Calls the action for each set row in ascending order until it returns true; because rows
     * ascend, reaching rowCount means only padding remains, so the walk ends there too.
     */
    @Override
    public void BrokenableTraversal(BrokenTraversalAction bta) {
        long l = 0;
        int size = size();
        for (int j = 0; j < size; j++) {
            if (array[j] == 0) {
                continue;
            }
            int k = j << 6;
            l = array[j];
            // Each word is read from its top bit down: a negative value means the current bit is
            // set, and shifting left by one brings up the next.
            for (int i = 0; i < 64; i++) {
                if (l < 0) {
                    int index = k + i;
                    if (index >= rowCount || bta.actionPerformed(index)) {
                        return;
                    }
                }
                l = l << 1;
            }
        }
    }

    /**
     * Collects set rows below rowCount into batches of INT_SIZE and passes each full batch on. The
     * closing call always happens, so with 256 set rows the action gets two full batches and then
     * an empty array.
     */
    @Override
    public void Traversal(TraversalAction ta) {
        long l = 0;
        IntList groups = new IntList(INT_SIZE);
        int size = size();
        for (int j = 0; j < size; j++) {
            if (array[j] == 0) {
                continue;
            }
            int k = j << 6;
            l = array[j];
            for (int i = 0; i < 64; i++) {
                if (l < 0) {
                    int index = k + i;
                    if (index < rowCount) {
                        groups.add(index);
                        if (groups.size() >= INT_SIZE) {
                            ta.actionPerformed(groups.toArray());
                            // A fresh list is made for each batch instead of reusing the old one.
                            groups = new IntList(INT_SIZE);
                        }
                    }
                }
                l = l << 1;
            }
        }
        ta.actionPerformed(groups.toArray());
    }

    /**
     * Calls the action once for each set row below rowCount, in ascending order.
     */
    @Override
    public void Traversal(SingleRowTraversalAction sta) {
        long l = 0;
        int size = size();
        for (int j = 0; j < size; j++) {
            if (array[j] == 0) {
                continue;
            }
            int k = j << 6;
            l = array[j];
            for (int i = 0; i < 64; i++) {
                if (l < 0) {
                    int index = k + i;
                    if (index < rowCount) {
                        sta.actionPerformed(index);
                    }
                }
                l = l << 1;
            }
        }
    }

    /**
     * Drops the word array; any method that reads array fails after this.
     */
    public void clear() {
        array = null;
    }

    /**
     * Returns a new index with every bit flipped. The last word is masked so that padding past
     * rowCount stays clear: with rowCount 100, 100 & 63 = 36, so only the top 36 bits of the last
     * word, rows 64 to 99, may be set.
     */
    @Override
    public GroupValueIndex NOT() {
        int length = size();
        SmallGroupValueIndex sgvi = new SmallGroupValueIndex(length, rowCount);
        long[] arr = sgvi.array;
        boolean all = true;
        for (int i = 0, size = size(); i < size; i++) {
            arr[i] = ~array[i] & (i == size - 1 && (rowCount & 63) != 0 ? -1L << (64 - (rowCount & 63)) : -1L);
            if (arr[i] != 0) {
                all = false;
            }
        }
        sgvi.isAllEmpty = all;
        return sgvi;
    }

    /**
     * ORs many small indexes into one. An empty array gives null and a single element is returned
     * as it is; otherwise the first non-null entry supplies the word count and rowCount, and null
     * entries count as zero.
     */
    public static GroupValueIndex ORSmallGroupValueIndexs(SmallGroupValueIndex[] smallGroupValueIndices) {
        int length = smallGroupValueIndices.length;
        if (length == 0) {
            return null;
        } else if (length == 1) {
            return smallGroupValueIndices[0];
        }
        SmallGroupValueIndex smallGroupValueIndex = null;
        int i = 0;
        // Moves i one past the first non-null entry, so k below starts from that entry.
        while (smallGroupValueIndex == null) {
            smallGroupValueIndex = smallGroupValueIndices[i++];
            if (i == length) break;
        }
        length = smallGroupValueIndex.size();
        SmallGroupValueIndex base = new SmallGroupValueIndex(length, smallGroupValueIndex.getRowCount());
        int bg = 0;
        byte should = 1;
        for (int j = 0; j < length; j++) {
            // start at the first non-null index found above
            for (int k = i - 1; k < smallGroupValueIndices.length; k++) {
                base.array[j] = (base.array[j] | (smallGroupValueIndices[k] == null ? 0 : smallGroupValueIndices[k].array[j]));
                // Once a word is all ones, further ORs cannot change it, so the remaining inputs
                // are skipped for that word.
                if (base.array[j] == 0xffffffffffffffffl) {
                    break;
                }
            }
            if (base.array[j] == 0xffffffffffffffffl) {
                bg++;
            }
            if (base.array[j] != 0) {
                should = 0;
            }
        }
        // Every word full means every row is shown, which LargeGroupValueIndex represents
        // directly.
        if (bg == length) {
            return LargeGroupValueIndex.createAllShowIndex(base.getRowCount());
        }
        base.setAllEmpty(should == 1);
        return base;
    }

    /**
     * Timing check: 4,194,304 words, 268,435,456 bits, are filled with i >>> 8, and the time taken
     * by get1PostionCount is printed.
     */
    public static void main(String[] args) {
        SmallGroupValueIndex s = new SmallGroupValueIndex(1024 * 64 * 64, 268435456L);
        for (int i = 0; i < s.array.length; i++) {
            long xxx = i;
            s.array[i] = xxx >>> 8;
        }
        System.out.println(268435456L);
        long currentTimeMillis = System.currentTimeMillis();
        System.out.println(s.get1PostionCount());
        System.out.println(DateUtils.timeCostFrom(currentTimeMillis));
    }

    /**
     * Counts set bits over the whole array, padding past rowCount included.
     */
    @Override
    public long get1PostionCount() {
        // The cache is reset by addValueByIndex, ORINDEX, ANDINDEX and setLastPositionValue,
        // so a count taken before an in-place change is not returned afterwards.
        if (onecount == -1 || onecount == 0) {
            long gcount = 0;
            int sia = array.length;
            for (int j = 0; j < sia; j++) {
                long l = array[j];
                if (l == 0) {
                    continue;
                }
                // An all-ones word adds 64 at once; other words are counted bit by bit from the
                // top.
                if (l == 0xffffffffffffffffl) {
                    gcount += 64;
                    continue;
                }
                for (int i = 0; i < 64; i++) {
                    if (l < 0) {
                        gcount++;
                    }
                    l = l << 1;
                }
            }
            onecount = gcount;
            return onecount;
        }
        return onecount;
    }

    /**
     * Reports whether the two indexes share any set row, stopping at the first word whose AND is
     * nonzero; an index flagged empty never matches.
     */
    @Override
    public boolean hasSameValue(GroupValueIndex gvi) {
        if (isAllEmpty()) {
            return false;
        }
        if (gvi instanceof SmallGroupValueIndex) {
            if (gvi.isAllEmpty()) {
                return false;
            }
            long[] anoArray = ((SmallGroupValueIndex) gvi).array;
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if ((array[i] & anoArray[i]) != 0) {
                    return true;
                }
            }
            return false;
        }
        if (gvi instanceof LargeGroupValueIndex) {
            LargeGroupValueIndex lgvi = (LargeGroupValueIndex) gvi;
            if (LargeGroupValueIndex.isAllShowLarge(lgvi)) {
                // Here this is known not to be flagged empty, so this returns true.
                return !isAllEmpty();
            }
            if (lgvi.isAllEmpty()) {
                return false;
            }
            int length = this.array.length;
            IntList indexs = lgvi.indexs;
            LongList arrays = lgvi.arrays;
            int us = 0;
            long a = 0;
            long v;
            // Same run walk over lgvi as in AND, but it only looks for a nonzero AND.
            for (int i = 0; i < length; i++) {
                if (indexs.get(us + 1) <= i) {
                    us++;
                }
                v = arrays.get(us);
                a = v & array[i];
                if (a != 0) {
                    return true;
                }
            }
            return false;
        }
        if (gvi instanceof IDGroupValueIndex) {
            return hasSameValue(((IDGroupValueIndex) gvi).createLargeGroupValueIndex());
        }
        // For any other type, a non-empty index reports a match.
        return !isAllEmpty();
    }

    /**
     * Compares set rows. An IDGroupValueIndex is expanded first, and a LargeGroupValueIndex
     * decides by its own equals with this as the argument. Two small indexes are equal when
     * rowCount matches and the XOR of every word pair is zero.
     */
    @Override
    public boolean equals(Object obj) {
        Object ano = obj;
        if (obj instanceof IDGroupValueIndex) {
            ano = ((IDGroupValueIndex) obj).createLargeGroupValueIndex();
        }
        if (ano instanceof LargeGroupValueIndex) {
            return ano.equals(this);
        }
        if (ano instanceof SmallGroupValueIndex) {
            SmallGroupValueIndex smallSame = (SmallGroupValueIndex) ano;
            if (this.rowCount != smallSame.rowCount) {
                return false;
            }
            int length = this.array.length;
            for (int i = 0; i < length; i++) {
                long ano1 = array[i] ^ smallSame.array[i];
                if (ano1 != 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Two small indexes that pass equals share rowCount, so they hash alike.
     */
    @Override
    public int hashCode() {
        return (int) rowCount;
    }
}
