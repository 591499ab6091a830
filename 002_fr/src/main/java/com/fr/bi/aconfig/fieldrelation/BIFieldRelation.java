/*
 * Keeps, per table key, the group fields, formula fields and at most one union field added to that
 * table, with every public method synchronized on the instance. The push methods replace a table's
 * entries, and add appends one JSON entry at a time. asJSONList produces entries that add accepts
 * again, which is how BIConnectionManager saves and reloads them. getAllAddedField flattens a
 * table's additions into plain field definitions.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 各表加出的字段:分组字段,公式字段,层级字段
 */
public class BIFieldRelation {

	private Map<BITableKey, BIFieldGroupRelation[]> groups = new LinkedHashMap<BITableKey, BIFieldGroupRelation[]>();
	private Map<BITableKey, BIFieldFormulaRelation[]> formulas = new LinkedHashMap<BITableKey, BIFieldFormulaRelation[]>();
	private Map<BITableKey, BIFieldUnionRelation> unions = new LinkedHashMap<BITableKey, BIFieldUnionRelation>();

	public synchronized BIFieldGroupRelation[] getFieldGroupRelation(String dbName, String schema, String tableName, String dbLink) {
		BIFieldGroupRelation[] relations = groups.get(new BITableKey(dbName, schema, tableName, dbLink));
		// Returning an empty array instead of null lets callers loop without a null check; the
		// union getter, by contrast, returns null when a table has none.
		return relations == null ? new BIFieldGroupRelation[0] : relations;
	}

	public synchronized BIFieldFormulaRelation[] getFieldFormulaRelation(String dbName, String schema, String tableName, String dbLink) {
		BIFieldFormulaRelation[] relations = formulas.get(new BITableKey(dbName, schema, tableName, dbLink));
		return relations == null ? new BIFieldFormulaRelation[0] : relations;
	}

	public synchronized BIFieldUnionRelation getFieldUnionRelation(String dbName, String schema, String tableName, String dbLink) {
		return unions.get(new BITableKey(dbName, schema, tableName, dbLink));
	}

	/**
	 * 表上加出的分组字段,公式字段和层级的各级字段
	 */
	public synchronized BIAbstractFieldDefine[] getAllAddedField(String dbName, String schema, String tableName, String dbLink) {
		// The order is group fields, then formula fields, then one plain BITableField per union
		// column named by union.getFieldName(i).
		List<BIAbstractFieldDefine> fields = new ArrayList<BIAbstractFieldDefine>();
		for (BIFieldGroupRelation relation : getFieldGroupRelation(dbName, schema, tableName, dbLink)) {
			fields.add(relation);
		}
		for (BIFieldFormulaRelation relation : getFieldFormulaRelation(dbName, schema, tableName, dbLink)) {
			fields.add(relation);
		}
		BIFieldUnionRelation union = getFieldUnionRelation(dbName, schema, tableName, dbLink);
		// The null check in the loop condition skips tables without a union field.
		for (int i = 0; union != null && i < union.getColumnLength(); i++) {
			fields.add(new BITableRelation.BITableField(dbName, schema, tableName, dbLink, union.getFieldName(i)));
		}
		return fields.toArray(new BIAbstractFieldDefine[fields.size()]);
	}

	public synchronized void pushFieldGroupRelationsInATable(String dbName, String schema, String tableName, String dbLink, BIFieldGroupRelation[] relations) {
		BITableKey key = new BITableKey(dbName, schema, tableName, dbLink);
		for (BIFieldGroupRelation relation : relations) {
			// Rewriting each relation's table to the key keeps the stored entries consistent with
			// the map key they are filed under.
			setTable(relation, key);
		}
		// The array replaces the table's previous group fields rather than adding to them.
		groups.put(key, relations);
	}

	public synchronized void pushFieldFormulaRelationsInATable(String dbName, String schema, String tableName, String dbLink, BIFieldFormulaRelation[] relations) {
		BITableKey key = new BITableKey(dbName, schema, tableName, dbLink);
		for (BIFieldFormulaRelation relation : relations) {
			setTable(relation, key);
		}
		formulas.put(key, relations);
	}

	public synchronized void pushFieldUnionRelation(BIFieldUnionRelation relation) {
		// The key is built from the relation itself, so only one union is kept per resulting key.
		unions.put(new BITableKey(relation), relation);
	}

	public synchronized void removeFieldUnionRelation(BITableKey key) {
		unions.remove(key);
	}

	private static void setTable(BIAbstractTableDefine relation, BITableKey key) {
		relation.setDbName(key.getDbName());
		relation.setSchema(key.getSchema());
		relation.setTableName(key.getTableName());
		relation.setDBLink(key.getDBLink());
	}

	/**
	 * 每个加出的字段一个JSON,按kind:group,formula,union,two_union,isometric_union
	 */
	public synchronized List<JSONObject> asJSONList() throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (BIFieldGroupRelation[] relations : groups.values()) {
			for (BIFieldGroupRelation relation : relations) {
				list.add(relation.asJsonObject().put("kind", "group"));
			}
		}
		for (BIFieldFormulaRelation[] relations : formulas.values()) {
			for (BIFieldFormulaRelation relation : relations) {
				list.add(relation.asJsonObject().put("kind", "formula"));
			}
		}
		for (BIFieldUnionRelation relation : unions.values()) {
			// BITwoFieldUnionRelation is tested before BIOneFieldIsometricUnionRelation; any other
			// union is tagged "union".
			String kind = relation instanceof BITwoFieldUnionRelation ? "two_union"
					: relation instanceof BIOneFieldIsometricUnionRelation ? "isometric_union" : "union";
			list.add(relation.asJsonObject().put("kind", kind));
		}
		return list;
	}

	/**
	 * asJSONList的一项加回来
	 */
	public synchronized void add(JSONObject jo) throws Exception {
		// An entry with a missing or unknown kind matches no branch and is ignored.
		String kind = jo.optString("kind", "");
		BITableKey key = new BITableKey(jo.optString("connection_name", null), jo.optString("schema_name", null),
				jo.optString("table_name", null), jo.optString("dbLink", null));
		if ("group".equals(kind)) {
			// Arrays have a fixed size, so the existing fields are copied into a list, the new one
			// is appended and a new array is stored. Loading n group entries for one table
			// therefore keeps all n, in file order.
			List<BIFieldGroupRelation> list = new ArrayList<BIFieldGroupRelation>();
			for (BIFieldGroupRelation relation : getFieldGroupRelation(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink())) {
				list.add(relation);
			}
			// setTable is not applied here; the relation keeps whatever table parseJson reads from
			// the same JSON.
			list.add(BIFieldGroupRelation.parseJson(jo));
			groups.put(key, list.toArray(new BIFieldGroupRelation[list.size()]));
		} else if ("formula".equals(kind)) {
			List<BIFieldFormulaRelation> list = new ArrayList<BIFieldFormulaRelation>();
			for (BIFieldFormulaRelation relation : getFieldFormulaRelation(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink())) {
				list.add(relation);
			}
			list.add(BIFieldFormulaRelation.parseJson(jo));
			formulas.put(key, list.toArray(new BIFieldFormulaRelation[list.size()]));
		} else if ("two_union".equals(kind)) {
			pushFieldUnionRelation(BITwoFieldUnionRelation.parseJson(jo));
		} else if ("isometric_union".equals(kind)) {
			pushFieldUnionRelation(BIOneFieldIsometricUnionRelation.parseJSON(jo));
		} else if ("union".equals(kind)) {
			pushFieldUnionRelation(BIOneFieldUnionRelation.parseJson(jo));
		}
	}
}
