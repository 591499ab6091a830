/*
 * Read side of one column's grouping: sorted group values paired with row indexes, with bulk
 * lookup and key arrays of the matching type.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.GroupValueIndex;

import java.util.Map;
import java.util.Set;

/**
 * 一列的分组:分组值(有序)到该组行的索引
 */
public interface CubeCollectionGetter {

	public int size();

	/**
	 * 按分组值的顺序
	 */
	public Set entrySet();

	/**
	 * 每个值的行索引,没有这个值时为null
	 */
	public Object[] get(Object[] keys);

	/**
	 * 放n个分组值的数组,类型同分组值
	 */
	public Object[] createKey(int n);
}
