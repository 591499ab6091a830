/*
 * String counterpart of the double list: reads a sorted file of distinct strings with a fixed
 * column size and finds positions by binary search over the first count entries.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.io.read.StringReadMappedList;

import java.io.File;

/**
 * 排好序的不重复字符串(分组值),按位置取值,按值二分找位置
 */
public class SortNIOReadStringList {

	private StringReadMappedList list;
	private int count;

	public SortNIOReadStringList(File file, long count, int colSize) {
		this.list = new StringReadMappedList(file, colSize);
		// Narrowed to int, since positions are int-indexed throughout.
		this.count = (int) count;
	}

	public int size() {
		return count;
	}

	public String get(int i) {
		return list.get(i);
	}

	/**
	 * @return 每个值在文件中的位置,没有的为-1
	 */
	public int[] indexOf(String[] values) {
		int[] res = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			// A null value maps to -1, the same as an absent one.
			res[i] = values[i] == null ? -1 : find(values[i]);
		}
		return res;
	}

	private int find(String v) {
		int low = 0, high = count - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			// Uses String.compareTo, so the file must be in natural string order, which is the
			// order the TreeSet-based writer produces.
			int c = list.get(mid).compareTo(v);
			if (c < 0) {
				low = mid + 1;
			} else if (c > 0) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		return -1;
	}

	public void clear() {
		list.clear();
	}
}
