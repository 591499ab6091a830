/*
 * Defines a formula field added to a table. parseJson reads its table and field identity, result
 * type and expression blocks from JSON, and asJsonObject writes the same keys back for saving.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

/**
 * 公式字段:由表的字段算出的一个新字段
 */
public class BIFieldFormulaRelation extends BIAbstractFieldDefine {

	private static final long serialVersionUID = 8129811562009946624L;
	private int columnType = BIConstant.CLASS.DOUBLE;
	private BIFormulaCalculateTarget.Block[] expression = new BIFormulaCalculateTarget.Block[0];
	/**
	 * The expression is kept both as raw JSON text, used for saving and change detection, and as
	 * parsed blocks returned by getCalculateExpress.
	 */
	private String expressionJSON = "[]";

	public static BIFieldFormulaRelation parseJson(JSONObject jo) throws Exception {
		BIFieldFormulaRelation relation = new BIFieldFormulaRelation();
		relation.parseJSON(jo);
		relation.columnType = jo.optInt("class_type", BIConstant.CLASS.DOUBLE);
		JSONArray ja = jo.optJSONArray("expression");
		// Without an expression array, the field keeps an empty block list and the text "[]".
		if (ja != null) {
			relation.expressionJSON = ja.toString();
			relation.expression = new BIFormulaCalculateTarget.Block[ja.length()];
			for (int i = 0; i < ja.length(); i++) {
				relation.expression[i] = new BIFormulaCalculateTarget.Block();
				relation.expression[i].parseJSON(ja.getJSONObject(i));
			}
		}
		return relation;
	}

	public JSONObject asJsonObject() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("connection_name", getDbName());
		jo.put("schema_name", getSchema());
		jo.put("table_name", getTableName());
		jo.put("dbLink", getDBLink());
		jo.put("field_name", getFieldName());
		jo.put("class_type", columnType);
		jo.put("expression", new JSONArray(expressionJSON));
		return jo;
	}

	/**
	 * 结果的BIConstant.CLASS类型
	 */
	public int getColumnType() {
		return columnType;
	}

	public int getColumnSize() {
		return 0;
	}

	public int getColumnChangedHashCode() {
		// Changing either the expression text or the result type changes this value; for example,
		// text hash h and type t give h*31+t.
		return expressionJSON.hashCode() * 31 + columnType;
	}

	public BIFormulaCalculateTarget.Block[] getCalculateExpress() {
		return expression;
	}
}
