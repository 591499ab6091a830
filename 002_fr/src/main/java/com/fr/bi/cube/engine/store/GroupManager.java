/*
 * A process-wide cache of Group objects keyed by a table plus an ordered list of group columns.
 * Every method locks the single instance, and release empties the cache.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.sssecret.Group;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组树的缓存:按表和分组的列
 */
public class GroupManager {

	private static GroupManager manager = new GroupManager();
	private Map<List<Object>, Group> groups = new HashMap<List<Object>, Group>();

	public static GroupManager getGroupManager() {
		return manager;
	}

	private static List<Object> key(BITableKey table, ColumnKey[] columns) {
		Object[] key = new Object[columns.length + 1];
		key[0] = table;
		System.arraycopy(columns, 0, key, 1, columns.length);
		// Arrays.asList compares element-wise, so equal tables with equal columns in the same
		// order find the same entry. A different column order is a different key.
		return Arrays.asList(key);
	}

	public synchronized boolean contains(BITableKey table, ColumnKey[] columns) {
		return groups.containsKey(key(table, columns));
	}

	public synchronized Group getGroup(BITableKey table, ColumnKey[] columns) {
		return groups.get(key(table, columns));
	}

	public synchronized void addGroup(BITableKey table, ColumnKey[] columns, Group group) {
		groups.put(key(table, columns), group);
	}

	public synchronized void release() {
		groups.clear();
	}
}
