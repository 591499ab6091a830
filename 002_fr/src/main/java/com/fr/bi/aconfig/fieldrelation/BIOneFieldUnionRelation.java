/*
 * Splits one field at a separator: level i is the text before the (i+1)-th separator, and the
 * first level that finds no further separator holds the whole value.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.json.JSONObject;

/**
 * 一个字段按分隔符分级:"a/b/c"的各级是"a","a/b","a/b/c"
 */
public class BIOneFieldUnionRelation extends BIFieldUnionRelation {

	private static final long serialVersionUID = -1726381905446113407L;
	private String separator = "/";

	public static BIOneFieldUnionRelation parseJson(JSONObject jo) throws Exception {
		BIOneFieldUnionRelation relation = new BIOneFieldUnionRelation();
		relation.parseBase(jo);
		relation.separator = jo.optString("separator", "/");
		return relation;
	}

	public JSONObject asJsonObject() throws Exception {
		return baseJson().put("separator", separator);
	}

	protected String[] createLevels(String[] values, long row) {
		String value = values[0];
		String[] levels = new String[getColumnLength()];
		if (value == null) {
			return levels;
		}
		int from = 0;
		for (int i = 0; i < levels.length; i++) {
			// Example with "/" and three levels: "a/b" gives "a", then finds no separator and
			// stores "a/b" and breaks, leaving level 2 null. When there are more separators than
			// levels, the deeper parts are never written.
			int end = value.indexOf(separator, from);
			if (end < 0) {
				levels[i] = value;
				break;
			}
			levels[i] = value.substring(0, end);
			from = end + separator.length();
		}
		return levels;
	}
}
