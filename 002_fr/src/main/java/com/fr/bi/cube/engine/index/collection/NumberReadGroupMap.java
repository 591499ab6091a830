/*
 * Grouping of a numeric column backed by a sorted double file and a parallel index file.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;

/**
 * 数值列的分组
 */
public class NumberReadGroupMap extends AbstractReadGroupMap {

	private SortNIOReadDoubleList values;

	public NumberReadGroupMap(SortNIOReadDoubleList values, GroupValueIndexArrayReader reader) {
		super(reader);
		this.values = values;
	}

	public int size() {
		return values.size();
	}

	protected Object getValue(int i) {
		return values.get(i);
	}

	protected int[] indexOf(Object[] keys) {
		Double[] d = new Double[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// Numbers convert directly and other keys are parsed from their text, so the key "12"
			// finds 12.0; text that is not a number throws NumberFormatException.
			d[i] = keys[i] == null ? null : keys[i] instanceof Number ? ((Number) keys[i]).doubleValue() : Double.valueOf(keys[i].toString());
		}
		return values.indexOf(d);
	}

	public Object[] createKey(int n) {
		// Keys are typed Double for this column.
		return new Double[n];
	}
}
