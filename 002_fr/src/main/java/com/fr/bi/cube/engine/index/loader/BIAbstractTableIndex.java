/*
 * Shared state of a table index: table key, columns, per-column no-index flags and group counts,
 * row count and version. Subclasses fill these through the setters from loadValus, which runs
 * loadMain, loadCount, loadGroupCount and loadVersion_table in that order.
 */
package com.fr.bi.cube.engine.index.loader;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;

/**
 * 表索引的公共部分:表,列,行数,各列分组数,表的版本。子类设好路径后调用loadValus读入。
 */
public abstract class BIAbstractTableIndex implements BITableIndex {

	private static final long serialVersionUID = 6184432012519938170L;
	private BITableKey tableKey;
	/**
	 * The arrays start empty rather than null, so the getters and getColumnIndex work before
	 * loading.
	 */
	private BIDataColumn[] column = new BIDataColumn[0];
	private boolean[] hasNoIndex = new boolean[0];
	private int[] groupCount = new int[0];
	private long rowCount;
	private int tableVersion;

	public BIAbstractTableIndex(String dbName, String schema, String tableName, String dbLink) {
		this.tableKey = new BITableKey(dbName, schema, tableName, dbLink);
	}

	public BITableKey getTableKey() {
		return tableKey;
	}

	/**
	 * Fixed order of the loading steps; each subclass decides what a step reads.
	 */
	protected void loadValus() {
		loadMain();
		loadCount();
		loadGroupCount();
		loadVersion_table();
	}

	protected abstract void loadMain();

	protected abstract void loadCount();

	protected abstract void loadGroupCount();

	protected abstract void loadVersion_table();

	public BIDataColumn[] getColumn() {
		// Returns the stored array itself, as do the other array getters.
		return column;
	}

	public void setColumn(BIDataColumn[] column) {
		this.column = column;
	}

	public boolean[] hasNoIndex() {
		return hasNoIndex;
	}

	public void setHasNoIndex(boolean[] hasNoIndex) {
		this.hasNoIndex = hasNoIndex;
	}

	public int[] getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int[] groupCount) {
		this.groupCount = groupCount;
	}

	public long getRowCount() {
		return rowCount;
	}

	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}

	public int getTableVersion() {
		return tableVersion;
	}

	public void setTableVersion(int tableVersion) {
		this.tableVersion = tableVersion;
	}

	/**
	 * 没有这一列时为-1
	 */
	public int getColumnIndex(String fieldName) {
		// Linear search by exact field name; when names repeat the first match wins, and null
		// entries or null names are skipped.
		for (int i = 0; i < column.length; i++) {
			if (column[i] != null && column[i].getFieldName() != null && column[i].getFieldName().equals(fieldName)) {
				return i;
			}
		}
		return -1;
	}
}
