/*
 * Cache of table indexes, one per table key, created on first request through a shared singleton.
 * Both public methods are synchronized on the instance, so lookups and releaseAll never
 * interleave. Subclasses change only how a missing index is created.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BITableDefine;

import java.util.HashMap;
import java.util.Map;

/**
 * 读当前cube(&lt;env&gt;/resources/cubes)的表索引,每张表一个
 */
public class CubeReadingTableIndexLoader implements CubeTILoader {

	private static CubeReadingTableIndexLoader loader = new CubeReadingTableIndexLoader();
	private Map<BITableKey, TableIndex> indexes = new HashMap<BITableKey, TableIndex>();

	public static CubeReadingTableIndexLoader getInstance() {
		return loader;
	}

	public synchronized BITableIndex getTableIndex(BITableDefine table) {
		// A new key is built from the table definition on each call, so the cache relies on
		// BITableKey's equals and hashCode.
		BITableKey key = new BITableKey(table);
		TableIndex index = indexes.get(key);
		if (index == null) {
			index = createTableIndex(key);
			indexes.put(key, index);
		}
		return index;
	}

	protected TableIndex createTableIndex(BITableKey key) {
		return new TableIndex(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink());
	}

	public synchronized void releaseAll() {
		// Releases each cached index and then empties the cache, so the next request builds a new
		// index.
		for (TableIndex index : indexes.values()) {
			index.release();
		}
		indexes.clear();
	}
}
