/*
 * Holds a table name and its columns in insertion order. It gives indexed and iterator access to
 * them, and a JSON form that nests each column's own JSON.
 */
package com.fr.bi.data.db;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库表(或服务器数据集)的列,按查询结果的顺序
 */
public class BITable extends BIDBObject {

	private String tableName;
	/**
	 * The order of addColumn calls is the order getBIColumn and createJSON report; duplicates are
	 * kept.
	 */
	private List<BIColumn> columns = new ArrayList<BIColumn>();

	public BITable(String tableName) {
		this.tableName = tableName;
	}

	public void addColumn(BIColumn column) {
		columns.add(column);
	}

	public String getTableName() {
		return tableName;
	}

	public Iterator<BIColumn> getBIColumnIterator() {
		return columns.iterator();
	}

	public int getBIColumnLength() {
		return columns.size();
	}

	public BIColumn getBIColumn(int i) {
		// An index out of range throws IndexOutOfBoundsException from the list.
		return columns.get(i);
	}

	public JSONObject createJSON() throws Exception {
		JSONArray ja = new JSONArray();
		for (BIColumn column : columns) {
			ja.put(column.createJSON());
		}
		JSONObject jo = new JSONObject();
		jo.put("table_name", tableName);
		jo.put("columns", ja);
		return jo;
	}
}
