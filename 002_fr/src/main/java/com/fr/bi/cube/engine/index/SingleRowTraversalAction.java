/*
 * Callback that receives the row numbers of an index one at a time.
 */
package com.fr.bi.cube.engine.index;

/**
 * 逐行遍历索引
 */
public interface SingleRowTraversalAction {

	public void actionPerformed(int row);
}
