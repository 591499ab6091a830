/*
 * Grouping of a string column backed by a sorted string file and a parallel index file.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;

/**
 * 字符串列的分组
 */
public class StringReadGroupMap extends AbstractReadGroupMap {

	private SortNIOReadStringList values;

	public StringReadGroupMap(SortNIOReadStringList values, GroupValueIndexArrayReader reader) {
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
		String[] s = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// Every key is matched by its toString text, so the number 5 matches the string "5";
			// null keys stay null and map to -1.
			s[i] = keys[i] == null ? null : keys[i].toString();
		}
		return values.indexOf(s);
	}

	public Object[] createKey(int n) {
		// Keys are typed String for this column.
		return new String[n];
	}
}
