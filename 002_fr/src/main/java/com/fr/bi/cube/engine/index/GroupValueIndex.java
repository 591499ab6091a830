/*
 * Contract for a set of row numbers behind one group value, built block by block and then combined
 * with AND, OR and NOT. Builders call addValueByIndex once per 64-row block in order, may call
 * setLastPositionValue, and then call trim once before use. Readers visit rows in batches, one at
 * a time, or one at a time with an early stop.
 */
package com.fr.bi.cube.engine.index;

import java.io.Serializable;

/**
 * 行的分组索引:一个分组值所在的行号集合。
 * 三种形式:按64行一个long的位图(SmallGroupValueIndex),位图的连续段压缩(LargeGroupValueIndex),行号数组(IDGroupValueIndex)。
 */
public interface GroupValueIndex extends Serializable {

	/**
	 * 在第pos个64行块放入值v,按块顺序调用
	 */
	public void addValueByIndex(int pos, long v);

	/**
	 * 最后一块左移shift位
	 */
	public void setLastPositionValue(int shift);

	/**
	 * 加值结束后调用一次
	 */
	public void trim();

	public boolean isAllEmpty();

	public GroupValueIndex AND(GroupValueIndex index);

	public GroupValueIndex OR(GroupValueIndex index);

	public GroupValueIndex NOT();

	public int size();

	/**
	 * 按批给出行号
	 */
	public void Traversal(TraversalAction action);

	/**
	 * 逐行给出行号
	 */
	public void Traversal(SingleRowTraversalAction action);

	/**
	 * 逐行给出行号,动作返回true时停止
	 */
	public void BrokenableTraversal(BrokenTraversalAction action);

	public boolean isOneAt(int row);

	public long getRowCount();

	/**
	 * 为1的行数
	 */
	public long get1PostionCount();

	/**
	 * 两个索引是否有共同的行
	 */
	public boolean hasSameValue(GroupValueIndex index);
}
