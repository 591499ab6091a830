/*
 * Growable long array that supports appending and insertion at a position; equality and hash cover
 * only the first size elements.
 */
package com.fr.bi.cube.engine.index;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 可增长的long数组
 */
public class LongList implements Serializable {

	private static final long serialVersionUID = -2911403214593850413L;
	private long[] data;
	private int size;

	public LongList() {
		this(16);
	}

	public LongList(int capacity) {
		data = new long[Math.max(capacity, 1)];
	}

	public void add(long v) {
		// Appending is an insertion at the end, where the arraycopy moves zero elements.
		add(size, v);
	}

	public void add(int pos, long v) {
		if (size == data.length) {
			data = Arrays.copyOf(data, data.length * 2);
		}
		// Shifts the tail right by one. Inserting v at 1 in [a,b,c] moves b and c up to give
		// [a,v,b,c]. pos must lie between 0 and size.
		System.arraycopy(data, pos, data, pos + 1, size - pos);
		data[pos] = v;
		size++;
	}

	public long get(int i) {
		return data[i];
	}

	public void set(int i, long v) {
		data[i] = v;
	}

	public int size() {
		return size;
	}

	public long getLastValue() {
		return data[size - 1];
	}

	public void setLastValue(long v) {
		// Overwrites the last element in place and requires a non-empty list.
		data[size - 1] = v;
	}

	public void trimToSize() {
		if (size < data.length) {
			data = Arrays.copyOf(data, Math.max(size, 1));
		}
	}

	@Override
	public boolean equals(Object ob) {
		if (!(ob instanceof LongList)) {
			return false;
		}
		LongList other = (LongList) ob;
		if (other.size != size) {
			return false;
		}
		for (int i = 0; i < size; i++) {
			if (data[i] != other.data[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int h = 1;
		for (int i = 0; i < size; i++) {
			// Folds each long into an int the same way Long.hashCode does.
			h = 31 * h + (int) (data[i] ^ (data[i] >>> 32));
		}
		return h;
	}
}
