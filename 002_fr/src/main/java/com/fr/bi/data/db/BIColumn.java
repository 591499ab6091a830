/*
 * Unchanging description of one database column, serialized to JSON under column_name, type and
 * column_size.
 */
package com.fr.bi.data.db;

import com.fr.json.JSONObject;

/**
 * 数据库表的一列:列名,java.sql.Types的类型,长度
 */
public class BIColumn extends BIDBObject {

	private String columnName;
	private int type;
	private int columnSize;

	public BIColumn(String columnName, int type, int columnSize) {
		this.columnName = columnName;
		this.type = type;
		this.columnSize = columnSize;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getType() {
		return type;
	}

	public int getColumnSize() {
		return columnSize;
	}

	/**
	 * The type is written as the raw java.sql.Types number, not as a name.
	 */
	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("column_name", columnName);
		jo.put("type", type);
		jo.put("column_size", columnSize);
		return jo;
	}
}
