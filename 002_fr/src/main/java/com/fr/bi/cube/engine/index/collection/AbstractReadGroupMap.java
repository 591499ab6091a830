/*
 * Adapts two parallel files, one of sorted distinct group values and one of their row indexes at
 * the same positions, into a group map; subclasses supply value reading and the lookup from key to
 * position.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.io.read.GroupValueIndexArrayReader;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 排好序的分组值文件和同序的分组索引文件合成的分组
 */
abstract class AbstractReadGroupMap implements CubeCollectionGetter {

	private GroupValueIndexArrayReader reader;

	AbstractReadGroupMap(GroupValueIndexArrayReader reader) {
		this.reader = reader;
	}

	protected abstract Object getValue(int i);

	/**
	 * 每个值在分组值文件中的位置,没有的为-1
	 */
	protected abstract int[] indexOf(Object[] keys);

	public Set<Map.Entry<Object, GroupValueIndex>> entrySet() {
		// Builds a new insertion-ordered set on each call, so iteration follows the sorted file
		// order but costs a full pass over both files.
		Set<Map.Entry<Object, GroupValueIndex>> set = new LinkedHashSet<Map.Entry<Object, GroupValueIndex>>();
		for (int i = 0, size = size(); i < size; i++) {
			set.add(new AbstractMap.SimpleImmutableEntry<Object, GroupValueIndex>(getValue(i), reader.get(i)));
		}
		return set;
	}

	public Object[] get(Object[] keys) {
		int[] positions = indexOf(keys);
		Object[] res = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// A key not found (-1) and a null reader both give null, which matches the interface
			// contract.
			res[i] = positions[i] < 0 || reader == null ? null : reader.get(positions[i]);
		}
		return res;
	}
}
