/*
 * Cache key for one user's visible rows: a GroupValueIndex tied to a table through a field that
 * carries only the table's identity. Equality and hash come from the table and the index.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.GroupValueIndex;

/**
 * 分组缓存键的第一位:一个用户能看到的行和这些行所在的表
 */
public class UserRightColumnKey extends ColumnKey {

	private static final long serialVersionUID = 4081209911052045561L;
	private GroupValueIndex gvi;

	public UserRightColumnKey(GroupValueIndex gvi, BITableKey table) {
		// The key is built on the table alone, with column index -1 because no single column is
		// involved.
		super(new TableOnlyField(table), -1);
		this.gvi = gvi;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserRightColumnKey)) {
			return false;
		}
		UserRightColumnKey other = (UserRightColumnKey) o;
		return tableEquals(other) && (gvi == null ? other.gvi == null : gvi.equals(other.gvi));
	}

	@Override
	public int hashCode() {
		return createKey().hashCode() * 31 + (gvi == null ? 0 : gvi.hashCode());
	}

	private static class TableOnlyField extends com.fr.bi.data.BIAbstractFieldDefine {
		private static final long serialVersionUID = 1L;

		private TableOnlyField(BITableKey table) {
			// A null table leaves every name unset instead of failing.
			if (table != null) {
				setDbName(table.getDbName());
				setSchema(table.getSchema());
				setTableName(table.getTableName());
				setDBLink(table.getDBLink());
			}
		}
	}
}
