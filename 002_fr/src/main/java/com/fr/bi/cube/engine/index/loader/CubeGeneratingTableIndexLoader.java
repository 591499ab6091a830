/*
 * Variant of the reading loader that prefers a table's temp build directory and falls back to the
 * current cube when that directory has no main.fcube; the results are cached in this loader's own
 * inherited map.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.File;

/**
 * 读正在生成的cube(&lt;env&gt;/resources/cubes_temp)的表索引;这次没有重新生成的表读当前的cube
 */
public class CubeGeneratingTableIndexLoader extends CubeReadingTableIndexLoader {

	private static CubeGeneratingTableIndexLoader loader = new CubeGeneratingTableIndexLoader();

	public static CubeGeneratingTableIndexLoader getInstance() {
		return loader;
	}

	protected TableIndex createTableIndex(BITableKey key) {
		String temp = CubeUtils.createTableTempPath(key);
		// A main.fcube in the temp path marks a table that was rebuilt in this run.
		if (!new File(temp, "main.fcube").exists()) {
			return super.createTableIndex(key);
		}
		return new TableIndex(temp, key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink());
	}
}
