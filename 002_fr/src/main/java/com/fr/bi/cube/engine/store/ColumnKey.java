/*
 * Describes one column of a table index by field and position, plus an optional relation path. It
 * gives access to the column's group values through CubeIndexLoader. Subclasses override
 * createValueMap, getComparator and isLargeGroup to change grouping, and they add terms to equals
 * and hashCode.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.data.BIConstant;

import java.util.Comparator;
import java.util.Iterator;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.data.BIAbstractFieldDefine;

import java.util.Arrays;

/**
 * 表索引中的一列:字段,它在表中的位置,以及从它的表到要汇总的表的关联路径
 */
public class ColumnKey extends BIAbstractFieldDefine {

	private static final long serialVersionUID = 2203493525219683165L;
	private int columnIndex;
	private BITableRelation[] relationList;

	public ColumnKey(BIAbstractFieldDefine field, int columnIndex) {
		super(field);
		this.columnIndex = columnIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setRelationList(BITableRelation[] relationList) {
		this.relationList = relationList;
	}

	/**
	 * 到from表的关联路径:路径上最后一个以from为外键表的位置之前的部分;from为null时是整个路径,没有时为空
	 */
	public BITableRelation[] getRelationList(BITableKey from) {
		// With no path set, every call returns an empty array.
		if (relationList == null) {
			return new BITableRelation[0];
		}
		if (from == null) {
			return relationList;
		}
		// Scans from the end, so the last relation whose foreign-key table matches wins. Example:
		// with three relations where only the second matches from, the result is a copy of the
		// first two.
		for (int i = relationList.length - 1; i >= 0; i--) {
			if (relationList[i].getForeignKey().tableEquals(from)) {
				return Arrays.copyOf(relationList, i + 1);
			}
		}
		return new BITableRelation[0];
	}

	@Override
	public Object clone() {
		ColumnKey key = (ColumnKey) super.clone();
		// The array is cloned so the copy's path can be replaced without touching this key; the
		// relation objects themselves are shared.
		key.relationList = relationList == null ? null : relationList.clone();
		return key;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ColumnKey)) {
			return false;
		}
		ColumnKey other = (ColumnKey) o;
		return tableEquals(other) && columnIndex == other.columnIndex
				&& (getFieldName() == null ? other.getFieldName() == null : getFieldName().equals(other.getFieldName()))
				&& Arrays.equals(getRelationList(null), other.getRelationList(null));
	}

	@Override
	public int hashCode() {
		// Uses only the table and column index, which equal keys always share.
		return createKey().hashCode() * 31 + columnIndex;
	}

	/**
	 * 分组太多,不从分组文件一个个取,而是从行里收集取值
	 */
	public boolean isLargeGroup() {
		return false;
	}

	/**
	 * 分组值的顺序
	 */
	public Comparator getComparator() {
		return BIConstant.COMPARATOR.COMPARABLE.ASC;
	}

	/**
	 * 这一列的分组,行索引落在from表上
	 */
	public CubeCollectionGetter createValueMap(BITableKey from) {
		// Returns whatever the loader holds for this key and from, cast to CubeCollectionGetter.
		return (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(this, from);
	}

	/**
	 * 按顺序的(分组值,from表上的行索引),没有分组时为null
	 */
	public Iterator createValueMapIterator(BITableKey from) {
		CubeCollectionGetter getter = createValueMap(from);
		// Gives null rather than an empty iterator when there is no group; NumberColumnKey returns
		// an empty iterator instead.
		return getter == null ? null : getter.entrySet().iterator();
	}
}
