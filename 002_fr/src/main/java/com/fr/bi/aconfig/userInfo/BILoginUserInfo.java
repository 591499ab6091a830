/*
 * Reads one column value for a logged-in user from a user table's cube. getTableKey identifies the
 * table, the cube index loader supplies its index, the user-name column's group for the given name
 * supplies the matching rows, and the requested column is read from those rows.
 */
package com.fr.bi.aconfig.userInfo;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.tabledatapackage.BITableDataSource;

/**
 * 登录用户信息表:按用户名字段找到用户那一行,取它的其它字段作过滤值
 */
public class BILoginUserInfo {

	private BITableDataSource tableDataSource;
	private String userNameField;

	public BILoginUserInfo(BITableDataSource tableDataSource, String userNameField) {
		this.tableDataSource = tableDataSource;
		this.userNameField = userNameField;
	}

	public BITableDataSource getTableDataSource() {
		return tableDataSource;
	}

	public String getUserNameField() {
		return userNameField;
	}

	public BITableKey getTableKey() {
		return tableDataSource == null ? null : tableDataSource.createKey();
	}

	/**
	 * 用户那一行的字段值,没有这个用户时为null
	 */
	public Object getFieldValue(String userName, ColumnKey column) {
		final BITableIndex ti = CubeIndexLoader.getInstance().getTableIndex(getTableKey());
		int userColumn = ti.getColumnIndex(userNameField);
		// Returns null when the user-name field is not in the index or the requested column has a
		// negative index.
		if (userColumn < 0 || column.getColumnIndex() < 0) {
			return null;
		}
		// Only one key is asked for, so only element 0 of the result is used.
		GroupValueIndex rows = ti.getIndices(userColumn, new Object[]{userName})[0];
		if (rows == null) {
			return null;
		}
		// The one-element array lets the anonymous callback hand back a result. The first non-null
		// value reached in traversal order is kept, so a null in an earlier matching row lets a
		// later row supply the value.
		final Object[] value = new Object[1];
		final int valueColumn = column.getColumnIndex();
		rows.Traversal(new SingleRowTraversalAction() {
			public void actionPerformed(int row) {
				if (value[0] == null) {
					value[0] = ti.getRow(valueColumn, row);
				}
			}
		});
		return value[0];
	}
}
