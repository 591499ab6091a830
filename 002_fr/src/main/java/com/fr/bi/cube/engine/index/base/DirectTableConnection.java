/*
 * Links a primary-key column of one table index to a foreign-key column of another and resolves
 * rows in either direction through each table's group index for the key value. Connections form a
 * doubly linked chain through setNext, which also sets the back link, so a path of relations can
 * be walked step by step. getFinalRowLength follows next to the end of the chain. release unlinks
 * the chain from this step onward.
 */
package com.fr.bi.cube.engine.index.base;

import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.data.BIAbstractFieldDefine;

/**
 * 一个关联的两端:主键表的一行对应外键表中外键值相同的行。可以串成链,沿关联路径一步步走。
 */
public class DirectTableConnection {

	private BIAbstractFieldDefine primaryField;
	private int primaryColumn;
	private BITableIndex primaryTable;
	private BIAbstractFieldDefine foreignField;
	private int foreignColumn;
	private BITableIndex foreignTable;
	private DirectTableConnection next;
	private DirectTableConnection last;

	public DirectTableConnection(BIAbstractFieldDefine primaryField, int primaryColumn, BITableIndex primaryTable,
	                             BIAbstractFieldDefine foreignField, int foreignColumn, BITableIndex foreignTable) {
		this.primaryField = primaryField;
		this.primaryColumn = primaryColumn;
		this.primaryTable = primaryTable;
		this.foreignField = foreignField;
		this.foreignColumn = foreignColumn;
		this.foreignTable = foreignTable;
	}

	/**
	 * 外键在前的写法,两端的表索引从CubeIndexLoader取
	 */
	public DirectTableConnection(BIAbstractFieldDefine foreignField, int foreignColumn, BIAbstractFieldDefine primaryField, int primaryColumn) {
		// Both table indices come from the CubeIndexLoader singleton, keyed by each field.
		this(primaryField, primaryColumn, CubeIndexLoader.getInstance().getTableIndex(primaryField),
				foreignField, foreignColumn, CubeIndexLoader.getInstance().getTableIndex(foreignField));
	}

	/**
	 * 外键表的一行对应的主键表的行(第一行),外键为空或找不到时为-1
	 */
	public int getPrimaryRow(int foreignRow) {
		// Reads the key value in the foreign row, then looks up that value's group in the primary
		// column.
		Object value = foreignTable.getRow(foreignColumn, foreignRow);
		if (value == null) {
			return -1;
		}
		GroupValueIndex index = primaryTable.getIndices(primaryColumn, new Object[]{value})[0];
		if (index == null) {
			return -1;
		}
		// A one-element array lets the anonymous callback write the result. Returning true after
		// the first row stops the traversal, so only the first row visited counts, and -1 remains
		// if the index has no rows.
		final int[] first = {-1};
		index.BrokenableTraversal(new BrokenTraversalAction() {
			public boolean actionPerformed(int row) {
				if (first[0] < 0) {
					first[0] = row;
				}
				return true;
			}
		});
		return first[0];
	}

	/**
	 * 接上下一步,下一步的上一步是这一步
	 */
	public void setNext(DirectTableConnection next) {
		this.next = next;
		// Keeps both links consistent; a null next clears only the forward link.
		if (next != null) {
			next.last = this;
		}
	}

	public DirectTableConnection getNext() {
		return next;
	}

	public DirectTableConnection getLast() {
		return last;
	}

	/**
	 * 外键表的行数
	 */
	public long getERowCount() {
		return foreignTable.getRowCount();
	}

	/**
	 * 链最后一张表的行数
	 */
	public long getFinalRowLength() {
		DirectTableConnection c = this;
		// Walks forward only; the earlier steps of a chain do not change which table is last.
		while (c.next != null) {
			c = c.next;
		}
		return c.getERowCount();
	}

	/**
	 * 主键表每一行在外键表中对应的行,主键为空的行为null
	 */
	public GroupValueIndex[] getConnectionIndices(int[] primaryRows) {
		GroupValueIndex[] res = new GroupValueIndex[primaryRows.length];
		for (int i = 0; i < primaryRows.length; i++) {
			// One lookup per primary row, so the result array lines up with primaryRows.
			Object value = primaryTable.getRow(primaryColumn, primaryRows[i]);
			res[i] = value == null ? null : getIDConnectionIndex(value);
		}
		return res;
	}

	/**
	 * 外键等于这个值的行,没有时为null
	 */
	public GroupValueIndex getIDConnectionIndex(Object keyValue) {
		// Single-key lookup on the foreign column; [0] takes the one result.
		return foreignTable.getIndices(foreignColumn, new Object[]{keyValue})[0];
	}

	/**
	 * 表索引由取它的加载器管理,这里只断开链
	 */
	public void release() {
		// Recurses forward first, so each later step is unlinked before this one; the table
		// indices themselves are left as they are.
		if (next != null) {
			next.release();
		}
		next = null;
		last = null;
	}
}
