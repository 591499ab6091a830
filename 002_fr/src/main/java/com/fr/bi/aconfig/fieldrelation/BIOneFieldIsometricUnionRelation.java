/*
 * Splits one field into prefixes whose length grows by field_length at each level and stops once
 * the whole value is reached.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.json.JSONObject;

/**
 * 一个字段按等长分级:每级长field_length,"010203"以2分级是"01","0102","010203"
 */
public class BIOneFieldIsometricUnionRelation extends BIFieldUnionRelation {

	private static final long serialVersionUID = 2846380197760123345L;
	private int fieldLength = 1;

	public static BIOneFieldIsometricUnionRelation parseJSON(JSONObject jo) throws Exception {
		BIOneFieldIsometricUnionRelation relation = new BIOneFieldIsometricUnionRelation();
		relation.parseBase(jo);
		// Values below 1 are raised to 1, so each level is at least one character longer and no
		// level is cut to an empty string.
		relation.fieldLength = Math.max(1, jo.optInt("field_length", 1));
		return relation;
	}

	public JSONObject asJsonObject() throws Exception {
		return baseJson().put("field_length", fieldLength);
	}

	protected String[] createLevels(String[] values, long row) {
		String value = values[0];
		String[] levels = new String[getColumnLength()];
		// Example with field_length 2 and four levels: "01020" gives "01", "0102", "01020" and
		// then breaks, so level 3 stays null. A null value leaves every level null.
		for (int i = 0; value != null && i < levels.length; i++) {
			int end = fieldLength * (i + 1);
			levels[i] = value.substring(0, Math.min(end, value.length()));
			if (end >= value.length()) {
				break;
			}
		}
		return levels;
	}
}
