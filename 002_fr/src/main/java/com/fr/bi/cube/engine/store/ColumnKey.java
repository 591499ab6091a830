package com.fr.bi.cube.engine.store;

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
		if (relationList == null) {
			return new BITableRelation[0];
		}
		if (from == null) {
			return relationList;
		}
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
		return createKey().hashCode() * 31 + columnIndex;
	}
}
