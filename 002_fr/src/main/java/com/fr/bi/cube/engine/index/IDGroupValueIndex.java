/*
 * Group index that holds selected rows as a plain array of row numbers plus the table's total row
 * count. Traversal, membership and counting read the array directly, while AND, OR, NOT,
 * hasSameValue and equals first convert it to a LargeGroupValueIndex bitmap, paying for a fresh
 * conversion on each call. The building methods addValueByIndex, setLastPositionValue and trim
 * have empty bodies here.
 */
package com.fr.bi.cube.engine.index;

/**
 * 以行号数组保存的分组索引
 */
public class IDGroupValueIndex implements GroupValueIndex {

	private static final long serialVersionUID = 7156660894280355827L;
	/**
	 * Row numbers; the bitmap factory used for conversion expects them ascending and distinct.
	 * isAllEmpty and the traversals treat null as no rows.
	 */
	private int[] index = new int[0];
	/**
	 * Total rows of the table, which sets the word count of the bitmap built on conversion.
	 */
	private long rowCount;

	public IDGroupValueIndex(int[] index, long rowCount) {
		this.index = index;
		this.rowCount = rowCount;
	}

	public LargeGroupValueIndex createLargeGroupValueIndex() {
		return LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, index);
	}

	@Override
	public void addValueByIndex(int pos, long v) {

	}

	@Override
	public void setLastPositionValue(int shift) {

	}

	@Override
	public void trim() {

	}

	@Override
	public boolean isAllEmpty() {
		return index == null ? true : (index.length == 0);
	}

	@Override
	public GroupValueIndex AND(GroupValueIndex thisG) {
		return LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, index).AND(thisG);
	}

	@Override
	public GroupValueIndex OR(GroupValueIndex thisG) {
		return LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, index).OR(thisG);
	}

	@Override
	public GroupValueIndex NOT() {
		return LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, index).NOT();
	}

	@Override
	public int size() {
		return index.length;
	}

	@Override
	public void Traversal(TraversalAction action) {
		if(index != null){
			// The whole row array goes to the action in a single call, not in batches of 128 as
			// the bitmap traversal does.
			action.actionPerformed(index);
		}
	}

	@Override
	public void Traversal(SingleRowTraversalAction action) {
		if(index != null){
			for(int i = 0, len = index.length; i < len; i++){
				action.actionPerformed(index[i]);
			}
		}
	}

	@Override
	public void BrokenableTraversal(BrokenTraversalAction action) {
		if(index != null){
			for(int i = 0, len = index.length; i < len; i++){
				if(action.actionPerformed(index[i])){
					break;
				}
			}
		}
	}

	@Override
	public boolean isOneAt(int row) {
		if(index == null){
			return false;
		}
		// Linear scan, so each lookup costs time in proportion to the number of stored rows.
		for(int i = 0, iMax = index.length; i < iMax; i++){
			if(row == index[i]){
				return true;
			}
		}
		return false;
	}

	@Override
	public long getRowCount() {
		return rowCount;
	}

	@Override
	public long get1PostionCount() {
		return index.length;
	}

	@Override
	public boolean hasSameValue(GroupValueIndex sgvi) {
		return LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, index).hasSameValue(sgvi);
	}

	@Override
	public boolean equals(Object ob) {
		return createLargeGroupValueIndex().equals(ob);
	}

	@Override
	public int hashCode() {
		// Same row-count hash as LargeGroupValueIndex, so an instance and its converted bitmap,
		// which compare equal, also hash alike.
		return (int) rowCount;
	}
}
