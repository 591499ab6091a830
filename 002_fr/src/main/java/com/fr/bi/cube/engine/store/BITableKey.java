/*
 * Identifies a table by connection name, schema, table name and dblink. Equality looks only at
 * these table fields, so subclass keys compare equal to a plain key for the same table.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.BITableDefine;

/**
 * 一张表的键:连接名,模式,表名,dblink。除dblink外不分大小写。
 */
public class BITableKey extends BIAbstractTableDefine {

	private static final long serialVersionUID = -5338240470779734592L;

	public BITableKey(String dbName, String schema, String tableName, String dbLink) {
		setDbName(dbName);
		setSchema(schema);
		setTableName(tableName);
		setDBLink(dbLink);
	}

	/**
	 * table为null时是一个空的键
	 */
	public BITableKey(BITableDefine table) {
		if (table != null) {
			setDbName(table.getDbName());
			setSchema(table.getSchema());
			setTableName(table.getTableName());
			setDBLink(table.getDBLink());
		}
	}

	/**
	 * 子类(指标的键等)另有自己的相等,所以给出一个只有表的键
	 */
	@Override
	public BITableKey createKey() {
		// A subclass instance becomes a fresh BITableKey copied from its table fields, so callers
		// get a key with this class's equality.
		return getClass() == BITableKey.class ? this : new BITableKey(this);
	}

	/**
	 * 和子类也比较,只看表
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Compares the table fields through tableEquals and the dblink exactly, with null matching
		// only null.
		return o instanceof BITableKey && tableEquals(o)
				&& (getDBLink() == null ? ((BITableKey) o).getDBLink() == null : getDBLink().equals(((BITableKey) o).getDBLink()));
	}

	@Override
	public int hashCode() {
		// Names are upper-cased before hashing, so keys that differ only in case hash alike. The
		// dblink is hashed as it is.
		int h = upper(getDbName());
		h = h * 31 + upper(schemaNullCheck(getSchema()));
		h = h * 31 + upper(getTableName());
		return h * 31 + (getDBLink() == null ? 0 : getDBLink().hashCode());
	}

	private static int upper(String s) {
		return s == null ? 0 : s.toUpperCase().hashCode();
	}
}
