/*
 * Models a relation between a primary-key field and a foreign-key field, each a BITableField
 * naming connection, schema, table, dbLink and field. Equality and hashing cover both ends, which
 * lets BIConnectionManager drop duplicate relations. parseJSON and createJSON convert the pair to
 * and from JSON.
 */
package com.fr.bi.aconfig;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;

import java.io.Serializable;

/**
 * 两张表的关联:主表的主键字段对应外键表的外键字段,一个主键值对应外键表的多行
 */
public class BITableRelation implements JSONTransform, Serializable {

	private static final long serialVersionUID = 6530227744788432011L;
	private BITableField primaryKey = new BITableField();
	private BITableField foreignKey = new BITableField();

	public BITableRelation() {
	}

	public BITableRelation(BITableField primaryKey, BITableField foreignKey) {
		this.primaryKey = primaryKey;
		this.foreignKey = foreignKey;
	}

	public BITableField getPrimaryKey() {
		return primaryKey;
	}

	public BITableField getForeignKey() {
		return foreignKey;
	}

	/**
	 * 主键和外键在同一张表
	 */
	public boolean isSelfRelation() {
		return primaryKey.tableEquals(foreignKey);
	}

	public boolean matchForeignKey(String dbName, String schema, String tableName, String dbLink) {
		return foreignKey.tableEquals(new BITableKey(dbName, schema, tableName, dbLink));
	}

	public boolean matchByForeignKeyField(String fieldName) {
		// Uses an exact, case-sensitive comparison and returns false for a null name.
		return fieldName != null && fieldName.equals(foreignKey.getFieldName());
	}

	public JSONObject asJsonOfPrimaryKeyField() throws Exception {
		return primaryKey.createJSON();
	}

	public JSONObject asJsonOfForeignKeyField() throws Exception {
		return foreignKey.createJSON();
	}

	public void parseJSON(JSONObject jo) throws Exception {
		// An end missing from the JSON keeps its current value, which for a new relation is an
		// empty BITableField.
		if (jo.has("primaryKey")) {
			primaryKey = new BITableField();
			primaryKey.parseJSON(jo.getJSONObject("primaryKey"));
		}
		if (jo.has("foreignKey")) {
			foreignKey = new BITableField();
			foreignKey.parseJSON(jo.getJSONObject("foreignKey"));
		}
	}

	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		// Each end is saved with the same keys as the XML attributes of a Relation end.
		jo.put("primaryKey", primaryKey.createFieldJSON());
		jo.put("foreignKey", foreignKey.createFieldJSON());
		return jo;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BITableRelation && primaryKey.equals(((BITableRelation) o).primaryKey)
				&& foreignKey.equals(((BITableRelation) o).foreignKey);
	}

	@Override
	public int hashCode() {
		// Combines the end hashes in order, so swapping primary and foreign keys generally gives a
		// different hash, just as equals treats them as different.
		return primaryKey.hashCode() * 31 + foreignKey.hashCode();
	}

	@Override
	public String toString() {
		return primaryKey.toString() + "->" + foreignKey.toString();
	}

	/**
	 * 关联一端的字段
	 */
	public static class BITableField extends BIAbstractFieldDefine {

		private static final long serialVersionUID = -2307906373049558785L;

		public BITableField() {
		}

		public BITableField(String dbName, String schema, String tableName, String dbLink, String fieldName) {
			setDbName(dbName);
			setSchema(schema);
			setTableName(tableName);
			setDBLink(dbLink);
			setFieldName(fieldName);
		}

		/**
		 * 不带显示名的字段信息,用于保存
		 */
		public JSONObject createFieldJSON() throws Exception {
			JSONObject jo = new JSONObject();
			jo.put("connection_name", getDbName());
			jo.put("schema_name", getSchema());
			jo.put("table_name", getTableName());
			jo.put("dbLink", getDBLink());
			jo.put("field_name", getFieldName());
			return jo;
		}

		@Override
		public boolean equals(Object o) {
			// Two fields are equal when their table keys are equal and their field names match
			// ignoring case; two null names count as equal.
			return o instanceof BITableField && createKey().equals(((BITableField) o).createKey())
					&& (getFieldName() == null ? ((BITableField) o).getFieldName() == null : getFieldName().equalsIgnoreCase(((BITableField) o).getFieldName()));
		}

		@Override
		public int hashCode() {
			// The name is upper-cased before hashing so that fields equal under equalsIgnoreCase,
			// such as "ID" and "id", get the same hash.
			return createKey().hashCode() * 31 + (getFieldName() == null ? 0 : getFieldName().toUpperCase().hashCode());
		}
	}
}
