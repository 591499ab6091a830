/*
 * Declares how to get a table index from a table definition and how to release every index that
 * has been loaded.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.data.BITableDefine;

/**
 * 按表取表索引
 */
public interface CubeTILoader {

	public BITableIndex getTableIndex(BITableDefine table);

	public void releaseAll();
}
