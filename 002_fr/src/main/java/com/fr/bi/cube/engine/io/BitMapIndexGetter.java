/*
 * Declares a single lookup from a row number to the ordinal of that row's group.
 */
package com.fr.bi.cube.engine.io;

/**
 * 由行号得到该行的分组序号,-1为无分组
 */
public interface BitMapIndexGetter {

	public int get(int row);
}
