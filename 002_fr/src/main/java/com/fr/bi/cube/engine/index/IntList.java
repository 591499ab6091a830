/*
 * Growable int array whose size is tracked apart from the backing capacity; equals and hashCode
 * look only at the first size elements, so two lists with different spare capacity compare equal.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.io.BitMapIndexGetter;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 可增长的int数组
 */
public class IntList implements Serializable, Cloneable, BitMapIndexGetter {

	private static final long serialVersionUID = 3712390584532862377L;
	private int[] data;
	private int size;

	public IntList() {
		this(16);
	}

	public IntList(int capacity) {
		// A capacity of zero or less is raised to 1, so the doubling in add always grows the
		// array.
		data = new int[Math.max(capacity, 1)];
	}

	public void add(int v) {
		if (size == data.length) {
			// Doubles the capacity when full, for example 16 to 32, which keeps appends amortised
			// constant time.
			data = Arrays.copyOf(data, data.length * 2);
		}
		data[size++] = v;
	}

	public int get(int i) {
		return data[i];
	}

	public void set(int i, int v) {
		data[i] = v;
	}

	public int size() {
		return size;
	}

	public int getLastValue() {
		// Requires a non-empty list.
		return data[size - 1];
	}

	/**
	 * Linear scan over the used part only.
	 */
	public boolean contain(int v) {
		for (int i = 0; i < size; i++) {
			if (data[i] == v) {
				return true;
			}
		}
		return false;
	}

	public int[] toArray() {
		return Arrays.copyOf(data, size);
	}

	public void trimToSize() {
		if (size < data.length) {
			// Keeps at least one slot so a later add can still double.
			data = Arrays.copyOf(data, Math.max(size, 1));
		}
	}

	public void clear() {
		// Only resets the count; the old values stay in the array until they are overwritten.
		size = 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		IntList list = (IntList) super.clone();
		// Copies the backing array so the clone and the original do not share storage.
		list.data = data.clone();
		return list;
	}

	@Override
	public boolean equals(Object ob) {
		if (!(ob instanceof IntList)) {
			return false;
		}
		IntList other = (IntList) ob;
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
			h = 31 * h + data[i];
		}
		return h;
	}
}
