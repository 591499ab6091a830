/*
 * Row callback for traversals that can stop early: returning true ends the walk.
 */
package com.fr.bi.cube.engine.index;

/**
 * 可中断的逐行遍历,返回true时停止
 */
public interface BrokenTraversalAction {

	public boolean actionPerformed(int row);
}
