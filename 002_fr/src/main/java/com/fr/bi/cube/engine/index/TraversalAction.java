/*
 * Callback that receives the row numbers of an index in batches, as int arrays.
 */
package com.fr.bi.cube.engine.index;

/**
 * 按批遍历索引的行
 */
public interface TraversalAction {

	public void actionPerformed(int[] rows);
}
