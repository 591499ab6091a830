/*
 * Stores a set of selected rows as a run-length encoded bitmap: row r is bit 63 - (r & 63) of word
 * r >> 6, and consecutive words with the same value form one run kept once. Indexes are built by
 * calling addValueByIndex with ascending word positions and then trim, or by the static factories.
 * AND, OR and NOT work run by run without expanding words, and the traversals decode words back
 * into row numbers below rowCount. Set operations may return an operand itself rather than a new
 * index, and NOT shares its run starts with the source.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.calculator.CalculatorTraversalAction;

/**
 * 一个连续范围比较有大的索引
 * 
 */
public class LargeGroupValueIndex implements GroupValueIndex {

	private static final long serialVersionUID = -8004165586970861755L;

	/**
	 * Value of each run; after trim, arrays has one entry fewer than indexs.
	 */
	protected LongList arrays;
	/**
	 * Start word of each run in ascending order, ending with length as a terminator; starts
	 * [0,2,5] with length 5 describe runs over words 0-1 and 2-4.
	 */
	protected IntList indexs;

	/**
	 * Number of 64-bit words, ceil(rowCount / 64) when built by the factories.
	 */
	private int length;
	/**
	 * Value of the run still open while addValueByIndex is being called; trim writes it out as the
	 * last run.
	 */
	private transient long tempValue = 0l;
	/**
	 * Real row count; bits for rows at or past it are padding that the traversals skip.
	 */
	private long rowCount;

	@Override
	public long getRowCount() {
		return rowCount;
	}
	/**
	 * 加值方式已定
	 */
	public LargeGroupValueIndex(int length, long rowCount) {
		// Starts with no runs; fill with addValueByIndex from position 0 and finish with trim.
		this.arrays = new LongList(1);
		this.indexs = new IntList(1);
		this.length = length;
		this.rowCount = rowCount;
	}

	/**
	 * Builds runs straight from word values; {5,5,7} gives starts [0,2,3], values [5,7] and length
	 * 3. A null array leaves both lists empty and length and rowCount at zero.
	 */
	public LargeGroupValueIndex(long[] value, long rowCount) {
		arrays = new LongList();
		indexs = new IntList();
		if (value == null) {
			return;
		}
		indexs.add(0);
		long temp = value[0];
		int i = 0;
		for (int len = value.length; i < len; i++) {
			if (value[i] != temp) {
				this.arrays.add(temp);
				this.indexs.add(i);
				temp = value[i];
			}
		}
		// The loop leaves i at value.length, which closes the final run and also becomes length.
		this.arrays.add(temp);
		this.indexs.add(i);
		this.length = i;
		this.rowCount = rowCount;
		value = null;
	}

	/**
	 * pos must start at 0 and then rise; a value equal to the open run's extends it, so adjacent
	 * equal words merge. Nothing is stored for the open run until a differing value or trim
	 * arrives.
	 */
	public void addValueByIndex(int pos, long v) {
		if (pos == 0) {
			this.indexs.add(0);
			tempValue = v;
		} else if (v != tempValue) {
			arrays.add(tempValue);
			indexs.add(pos);
			tempValue = v;
		}
	}

	public boolean isAllEmpty() {
		// True only for a single run whose value is zero.
		return (arrays.size() - 1 == 0 && arrays.get(0) == 0l);
	}

	/**
	 * Closes the open run and appends the length terminator, so call it exactly once after the
	 * last addValueByIndex.
	 */
	public void trim() {
		arrays.add(tempValue);
		indexs.add(length);
		arrays.trimToSize();
		indexs.trimToSize();
	}

	/**
	 * Reports whether the two indexes share any selected row. A null argument counts as
	 * overlapping, and other index types are asked the same question with this as argument.
	 */
	public boolean hasSameValue(GroupValueIndex sgvi) {
		if (isAllShowLarge(this)) {
			return !sgvi.isAllEmpty();
		}
		if (isAllEmpty()) {
			return false;
		} else {
			if (sgvi instanceof LargeGroupValueIndex) {
				return LargeGroupValueIndexHasSameValueLargeGroupValueIndex((LargeGroupValueIndex) sgvi);
			} else if (sgvi != null) {
				return sgvi.hasSameValue(this);
			} else {
				return true;
			}
		}
	}

	private boolean LargeGroupValueIndexHasSameValueLargeGroupValueIndex(LargeGroupValueIndex lgvi) {
		if (isAllShowLarge(lgvi)) {
			return !isAllEmpty();
		} else if (lgvi.isAllEmpty()) {
			return false;
		} else {

			// Both start lists begin at 0, so the first step takes the equal branch and i - 1 or j
			// - 1 is never read below zero. Whichever boundary comes first opens a stretch where
			// that side's new run meets the other side's previous run, and any nonzero AND there
			// proves an overlap.
			int i = 0, j = 0, k = 0, l = 0, indexLen = this.indexs.size(), lgviLen = lgvi.indexs.size();
			long t = 0l, u = 0l;
			while (i < indexLen && j < lgviLen) {
				k = this.indexs.get(i);
				l = lgvi.indexs.get(j);
				if (k < l) {
					t = k;
					if ((long) (this.arrays.get(i) & lgvi.arrays.get(j - 1)) != 0) {
						return true;
					}
					i++;
					continue;
				}
				if (k > l) {
					t = l;
					if ((long) (this.arrays.get(i - 1) & lgvi.arrays.get(j)) != 0) {
						return true;
					}
					j++;
					continue;
				}
				// Both sides reached the terminator together, so every stretch was checked without
				// finding a shared bit.
				if (k == length) {
					return false;
				}
				t = k;
				if ((long) (this.arrays.get(i) & lgvi.arrays.get(j)) != 0) {
					return true;
				}
				i++;
				j++;
			}
		}
		return false;
	}

	/**
	 * A full index returns the argument and an empty one returns itself, so the result may be an
	 * operand rather than a new object; a null argument also returns this.
	 */
	public GroupValueIndex AND(GroupValueIndex thisG) {
		if (isAllShowLarge(this)) {
			return (GroupValueIndex) thisG;
		}
		if (isAllEmpty()) {
			return this;
		}

		if (thisG instanceof LargeGroupValueIndex) {
			return LargeGroupValueIndexANDLargeGroupValueIndex((LargeGroupValueIndex) thisG);
		} else if (thisG != null) {
			return thisG.AND(this);
		} else {
			return this;
		}
	}

	private LargeGroupValueIndex LargeGroupValueIndexANDLargeGroupValueIndex(LargeGroupValueIndex lgvi) {
		if (isAllShowLarge(lgvi)) {
			return this;
		}
		if (lgvi.isAllEmpty()) {
			return lgvi;
		}

		int i = 0, j = 0, k = 0, l = 0;
		LargeGroupValueIndex thisG = new LargeGroupValueIndex(this.length, this.rowCount);
		int thisArrayLen = this.indexs.size(), lgviArrayLen = lgvi.indexs.size();
		int t = 0;
		// Same boundary walk as hasSameValue, writing each stretch's AND through addValueByIndex,
		// which merges equal neighbours. Starts [0,2,4] values [A,B] against [0,3,4] values [C,D]
		// with length 4 emit A&C at 0, B&C at 2, B&D at 3, then trim at 4.
		while (i < thisArrayLen && j < lgviArrayLen) {
			l = this.indexs.get(i);
			k = lgvi.indexs.get(j);
			if (l < k) {
				thisG.addValueByIndex(l, this.arrays.get(i) & lgvi.arrays.get(j - 1));
				i++;
				continue;
			} else if (l > k) {
				thisG.addValueByIndex(k, this.arrays.get(i - 1) & lgvi.arrays.get(j));
				j++;
				continue;
			} else {
				t = l;
			}
			// Trim runs only when both sides hit their terminators together, which relies on both
			// indexes having the same length.
			if (t == length) {
				thisG.trim();
			} else {
				thisG.addValueByIndex(t, this.arrays.get(i) & lgvi.arrays.get(j));
			}
			i++;
			j++;
		}
		return thisG;
	}

	static boolean isAllShowLarge(LargeGroupValueIndex lgvi) {
		// Every bit set in a single run, padding bits past rowCount included.
		return lgvi.arrays.size() == 1 && lgvi.arrays.get(0) == (-1l);
	}

	/**
	 * Replaces the last word with its value shifted left by shift, returning early when the shift
	 * changes nothing. If the last run already covers one word it is edited in place; otherwise
	 * only the final word changes and gets a run of its own.
	 */
	public void setLastPositionValue(int shift) {
		long old = arrays.get(arrays.size() - 1);
		long temp = old << shift;
		if (old == temp) {
			return;
		}
		int size = indexs.size();
		if (length == 1 || indexs.get(size - 1) - indexs.get(size - 2) == 1) {
			arrays.set(arrays.size() - 1, temp);
		} else {
			// The old terminator, overwritten with length - 1, becomes the start of the new last
			// run, and length is appended after it as the new terminator.
			arrays.add(temp);
			indexs.add(length);
			indexs.set(size - 1, length - 1);// 取数组指针减一
		}
	}

	public int size() {
		return length;
	}

	/**
	 * Calls the action once per selected row below rowCount, in ascending order.
	 */
	public void Traversal(final SingleRowTraversalAction action) {
		long va = 0;
		// 类似矩阵Bool压缩算法
		byte[] b = new byte[64];
		int s = 0, v = 0, indexPoint = 0;
		boolean reDo = false;
		for (int i = 0; i < length; i++) {
			// A word that starts a new run advances indexPoint and is decoded afresh; a word
			// inside the same run reuses the bits cached in b, since its value is identical.
			reDo = indexs.get(indexPoint + 1) <= i;
			if (reDo) {
				indexPoint++;
			}
			v = i << 6;
			if (!reDo && i != 0) {
				for (int j = 0; j < 64; j++) {
					if (b[j] == 1) {
						s = v + j;
						// Padding bits past rowCount are not reported but are still cached in b.
						if (s < rowCount) {
							action.actionPerformed(s);
						}
					}
				}
			} else {
				va = arrays.get(indexPoint);
				// Testing the sign and then shifting left reads bits from most significant down,
				// so bit j of word i is row i * 64 + j; a word equal to Long.MIN_VALUE at word 2
				// yields only row 128.
				for (int j = 0; j < 64; j++) {
					if (va < 0) {
						s = v + j;
						if (s < rowCount) {
							action.actionPerformed(s);
						}
						b[j] = 1;
					} else {
						b[j] = 0;
					}
					va <<= 1;
				}
			}
		}
	}

	/**
	 * Same decoding as the single-row traversal, but rows are handed over in int arrays of up to
	 * 128. The call after the loop always happens and carries the remainder, which may hold no
	 * rows.
	 */
	public void Traversal(final TraversalAction action) {
		long va = 0;
		IntList temp = new IntList(128);
		// 类似矩阵Bool压缩算法
		byte[] b = new byte[64];
		int s = 0, v = 0, indexPoint = 0;
		boolean reDo = false;
		for (int i = 0; i < length; i++) {
			reDo = indexs.get(indexPoint + 1) <= i;
			if (reDo) {
				indexPoint++;
			}
			v = i << 6;
			if (!reDo && i != 0) {
				for (int j = 0; j < 64; j++) {
					if (b[j] == 1) {
						s = v + j;
						if (s < rowCount) {
							temp.add(s);
							int size = temp.size();
							if (size >= 128) {
								action.actionPerformed(temp.toArray());
								temp = new IntList(128);
							}
						}
					}
				}
			} else {
				va = arrays.get(indexPoint);
				for (int j = 0; j < 64; j++) {
					if (va < 0) {
						s = v + j;
						if (s < rowCount) {
							temp.add(s);
							int size = temp.size();
							if (size >= 128) {
								action.actionPerformed(temp.toArray());
								temp = new IntList(128);
							}
						}
						b[j] = 1;
					} else {
						b[j] = 0;
					}
					va <<= 1;
				}
			}
		}
		action.actionPerformed(temp.toArray());
	}

	private final static int INT_SIZE = 128;

	public static LargeGroupValueIndex createAllShowIndex(long rowcount) {
		// Word count is the ceiling of rowcount / 64; 130 rows need 3 words, the last holding 62
		// padding bits.
		int zie = (int) (rowcount % 64l == 0 ? rowcount / 64l : rowcount / 64l + 1);
		LargeGroupValueIndex glv = new LargeGroupValueIndex(zie, rowcount);
		glv.indexs.add(0);
		glv.indexs.add(zie);
		glv.indexs.trimToSize();
		glv.arrays.add(-1l);
		glv.arrays.trimToSize();
		// Presetting onecount to rowcount keeps the set padding bits out of the count.
		glv.onecount = rowcount;
		return glv;
	}

	/**
	 * Mirrors createAllShowIndex with a single zero run and a cached count of zero, which
	 * get1PostionCount still recounts because it treats zero like an unknown count.
	 */
	public static LargeGroupValueIndex createAllEmptyIndex(long rowcount) {
		int zie = (int) (rowcount % 64l == 0 ? rowcount / 64l : rowcount / 64l + 1);
		LargeGroupValueIndex glv = new LargeGroupValueIndex(zie, rowcount);
		glv.indexs.add(0);
		glv.indexs.add(zie);
		glv.indexs.trimToSize();
		glv.arrays.add(0l);
		glv.arrays.trimToSize();
		glv.onecount = 0l;
		return glv;
	}

	public boolean isOneAt(int row) {
		// Shifting left by row & 63 moves the row's bit into the sign position; row 70 reads word
		// 1 shifted by 6. Rows past the last word match no run and read as unset.
		int block = row >> 6;
		long l = getValueByIndex(block);
		return (l << (row & 0x3f)) < 0;
	}

	/**
	 * Returns null for an empty array and the lone element itself for one. Otherwise leading nulls
	 * are skipped, the first non-null entry seeds the result and each later entry is ORed in; if
	 * all are null the result is null.
	 */
	public static LargeGroupValueIndex ORLargeGroupValueIndexs(LargeGroupValueIndex[] lgvis) {
		int len = lgvis.length;
		if (len == 0) {
			return null;
		} else if (len == 1) {
			return lgvis[0];
		}
		int i = 0;
		LargeGroupValueIndex glv = null;
		while (glv == null) {
			glv = lgvis[i++];
			if (i == len) {
				break;
			}
		}
		while (i < len) {
			glv = glv.LargeGroupValueIndexORLargeGroupValueIndex(lgvis[i]);
			i++;
		}
		return glv;
	}

	/**
	 * An empty index returns the argument, a full one returns itself and null returns this; only
	 * two ordinary bitmaps go through the run merge.
	 */
	public GroupValueIndex OR(GroupValueIndex thisG) {
		if (isAllEmpty()) {
			return thisG;
		} else if (isAllShowLarge(this)) {
			return (GroupValueIndex) this;
		} else {
			if (thisG instanceof LargeGroupValueIndex) {
				return LargeGroupValueIndexORLargeGroupValueIndex((LargeGroupValueIndex) thisG);
			} else if (thisG != null) {
				return thisG.OR(this);
			} else {
				return this;
			}
		}
	}

	/**
	 * Same boundary walk and trim rule as the AND merge, combining each stretch with OR; an empty
	 * argument returns this and a full one returns the argument itself.
	 */
	private LargeGroupValueIndex LargeGroupValueIndexORLargeGroupValueIndex(LargeGroupValueIndex lgvi) {
		if (lgvi.isAllEmpty()) {
			return this;
		} else if (isAllShowLarge(lgvi)) {
			return lgvi;
		} else {
			int i = 0, j = 0, k = 0, l = 0;
			LargeGroupValueIndex thisG = new LargeGroupValueIndex(this.length, this.rowCount);
			int thisArrayLen = this.indexs.size(), lgviArrayLen = lgvi.indexs.size();
			int t = 0;
			while (i < thisArrayLen && j < lgviArrayLen) {
				l = this.indexs.get(i);
				k = lgvi.indexs.get(j);
				if (l < k) {
					thisG.addValueByIndex(l, this.arrays.get(i) | lgvi.arrays.get(j - 1));
					i++;
					continue;
				} else if (l > k) {
					thisG.addValueByIndex(k, this.arrays.get(i - 1) | lgvi.arrays.get(j));
					j++;
					continue;
				} else {
					t = l;
				}
				if (t == length) {
					thisG.trim();
				} else {
					thisG.addValueByIndex(t, this.arrays.get(i) | lgvi.arrays.get(j));
				}
				i++;
				j++;
			}
			return thisG;
		}
	}

	/**
	 * Stops at the first row for which the action returns true. It also stops at the first set bit
	 * at or past rowCount, since every later bit lies further past it.
	 */
	public void BrokenableTraversal(final BrokenTraversalAction action) {
		long va = 0;
		// 类似矩阵Bool压缩算法
		byte[] b = new byte[64];
		int s = 0, v = 0, indexPoint = 0;
		boolean reDo = false;
		Label1: for (int i = 0; i < length; i++) {
			reDo = indexs.get(indexPoint + 1) <= i;
			if (reDo) {
				indexPoint++;
			}
			v = i << 6;
			if (!reDo && i != 0) {
				for (int j = 0; j < 64; j++) {
					if (b[j] == 1) {
						s = v + j;
						if (s < rowCount) {
							if (action.actionPerformed(s)) {
								break Label1;
							}
						} else {
							break Label1;
						}
					}
				}
			} else {
				va = arrays.get(indexPoint);
				for (int j = 0; j < 64; j++) {
					if (va < 0) {
						s = v + j;
						if (s < rowCount) {
							if (action.actionPerformed(s)) {
								break Label1;
							}
						} else {
							break Label1;
						}
						b[j] = 1;
					} else {
						b[j] = 0;
					}
					va <<= 1;
				}
			}

		}
	}

	/**
	 * Binary search over run starts for the run whose range [start, next start) holds the word; an
	 * index below 0 or at or past length matches nothing and reads as 0. indexs has one entry more
	 * than arrays, so tempIndex + 1 stays in bounds.
	 */
	private long getValueByIndex(int index) {
		// 二分法寻找值。
		int len = arrays.size();
		int start = 0, end = len - 1;
		int[] indexArray = indexs.toArray();
		int tempIndex;
		while (start <= end) {
			tempIndex = (start + end) >> 1;
			// 找到值了
			if (index >= indexArray[tempIndex] && index < indexArray[tempIndex + 1]) {
				return arrays.get(tempIndex);
			} else if (index > indexArray[tempIndex]) {
				start = tempIndex + 1;
			} else if (index <= indexArray[tempIndex]) {
				end = tempIndex - 1;
			}
		}
		return 0l;
	}

	/**
	 * Inverts each run value over the same boundaries, so padding bits become set and are left to
	 * the traversals' rowCount check. The result shares this index's indexs list, so changes to
	 * run starts through either index show in both; a known count carries over as rowCount minus
	 * it.
	 */
	public GroupValueIndex NOT() {
		LargeGroupValueIndex glv = new LargeGroupValueIndex(this.size(), this.rowCount);
		LongList ioa = glv.arrays;
		glv.indexs = this.indexs;
		glv.rowCount = this.rowCount;
		if (onecount != -1) {
			glv.onecount = rowCount - onecount;
		}
		glv.length = this.length;
		for (int i = 0, len = this.arrays.size(); i < len; i++) {
			ioa.add(i, ~this.arrays.get(i));
		}
		return glv;
	}

	/**
	 * Row numbers must be ascending and distinct: rows in one word merge only when adjacent in the
	 * array, and their bits are added, so a repeated row would carry into a neighbouring bit.
	 */
	public static LargeGroupValueIndex createLargeGroupValueIndex(long rowcount, int[] iA) {
		int mark = (int) (rowcount % 64l);
		int zie = (int) (rowcount >> 6);
		if (mark != 0) {
			zie++;
		}
		LargeGroupValueIndex glv = new LargeGroupValueIndex(zie, rowcount);
		int len = iA.length;
		if (len == 0) {
			// No rows gives a single zero run over all words.
			glv.addValueByIndex(0, 0l);
		} else {
			IntList in = new IntList(1);
			LongList ln = new LongList(1);
			for (int i = 0; i < len; i++) {
				int index = iA[i];
				int arrindex = index >> 6;
				// Row 85 lands in word 1 as 1L << (63 - 21).
				long dt = 1l << (63 - (index & 0x3f));
				if (i != 0 && in.getLastValue() == arrindex) {
					ln.setLastValue(ln.getLastValue() + dt);
				} else {
					in.add(arrindex);
					ln.add(dt);
				}
			}

			// 填0补
			int pre = 0, index = 0, size = in.size();
			long te = 0l;
			for (int i = 0; i < size; i++) {
				index = in.get(i);
				te = ln.get(i);
				if (i == 0 && index > 0) {
					glv.addValueByIndex(0, 0l);
				} else if (index > pre + 1) {
					glv.addValueByIndex(pre + 1, 0l);
				}
				glv.addValueByIndex(index, te);
				pre = index;
			}
			if (pre + 1 < zie) {
				glv.addValueByIndex(pre + 1, 0l);
			}
		}
		glv.trim();
		return glv;
	}

	/**
	 * Prints each sample's first run value: Long.MIN_VALUE for row 0 alone, and 0 for row 85,
	 * whose word 0 is a zero fill run.
	 */
	public static void main(String args[]) {

		LargeGroupValueIndex index = LargeGroupValueIndex.createLargeGroupValueIndex(705, new int[] { 59, 123, 446, 447, 510, 511, 574, 575, 638, 639, 702, 703 });
		System.out.println(index.arrays.get(0));
		index = LargeGroupValueIndex.createLargeGroupValueIndex(705, new int[] { 0 });
		System.out.println(index.arrays.get(0));
		index = LargeGroupValueIndex.createLargeGroupValueIndex(705, new int[] { 85 });
		System.out.println(index.arrays.get(0));
	}

	/**
	 * Cached number of selected rows; -1 means not yet counted.
	 */
	private long onecount = -1;

	public long get1PostionCount() {
		// A cached zero is recounted on each call like an unknown count, while a full index takes
		// rowCount without traversing.
		if (onecount == -1 || onecount == 0) {
			if (isAllShowLarge(this)) {
				onecount = rowCount;
			} else {
				CalculatorTraversalAction cal = new CalculatorTraversalAction() {
					public long count = 0;

					@Override
					public void actionPerformed(int index) {
						count++;
					}

					@Override
					public double getCalculatorValue() {
						return count;
					}
				};
				Traversal(cal);
				onecount = new Double(cal.getCalculatorValue()).longValue();
			}
		}
		return onecount;
	}

	@Override
	public boolean equals(Object ob) {
		// An IDGroupValueIndex is compared through its bitmap form, and a SmallGroupValueIndex
		// never equals this.
		if (ob instanceof IDGroupValueIndex) {
			ob = ((IDGroupValueIndex) ob).createLargeGroupValueIndex();
		}
		if (ob instanceof SmallGroupValueIndex) {
			return false;
		}
		if (ob instanceof LargeGroupValueIndex) {
			LargeGroupValueIndex big = (LargeGroupValueIndex) ob;
			if (this.rowCount != big.rowCount) {
				return false;
			}
			// Compares the run starts and run values list by list once the row counts match.
			return this.indexs.equals(big.indexs) && this.arrays.equals(big.arrays);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Row count only, which stays consistent with equals because equal indexes share rowCount.
		return (int) rowCount;
	}
}
