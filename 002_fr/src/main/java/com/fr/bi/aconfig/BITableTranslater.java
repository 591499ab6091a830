/*
 * Maps one table to its display name and each field name to a display name. BIConnectionManager
 * fills it from Translation elements and writes the map back out.
 */
package com.fr.bi.aconfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 一张表和它的字段的显示名,没有设置时为null
 */
public class BITableTranslater implements Serializable {

	private static final long serialVersionUID = 2592659776416347003L;
	private String tableName4View;
	private Map<String, String> fieldNames = new HashMap<String, String>();

	public BITableTranslater() {
	}

	public BITableTranslater(String tableName4View) {
		this.tableName4View = tableName4View;
	}

	public void putFieldName(String fieldName, String fieldName4View) {
		fieldNames.put(fieldName, fieldName4View);
	}

	public Map<String, String> getFieldNames() {
		// Returns the live map, so changes made through it are what BIConnectionManager saves.
		return fieldNames;
	}

	public String getTableName4View() {
		return tableName4View;
	}

	public String translateTableName(String schema, String tableName) {
		return tableName4View;
	}

	public String translateFieldName(String fieldName) {
		return fieldNames.get(fieldName);
	}
}
