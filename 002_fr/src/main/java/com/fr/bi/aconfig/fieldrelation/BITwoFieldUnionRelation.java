/*
 * Builds ancestor chains from an id column and a parent-id column. prepare maps every non-null id
 * to its parent across all rows, and createLevels walks that map upward from the row's id, so
 * prepare must run first; createIndexMap calls them in that order. Each level holds one id, with
 * the topmost ancestor at level 0.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * id和父id两个字段分级:每行从最上层的祖先起逐级给出id
 */
public class BITwoFieldUnionRelation extends BIFieldUnionRelation {

	private static final long serialVersionUID = -3524017466411470702L;
	private String parentIdFieldName;
	/**
	 * Transient: the map is rebuilt by each prepare call and is not serialized.
	 */
	private transient Map<String, String> parents;

	public static BITwoFieldUnionRelation parseJson(JSONObject jo) throws Exception {
		BITwoFieldUnionRelation relation = new BITwoFieldUnionRelation();
		relation.parseBase(jo);
		relation.parentIdFieldName = jo.optString("parentid_field_name", null);
		return relation;
	}

	public JSONObject asJsonObject() throws Exception {
		return baseJson().put("parentid_field_name", parentIdFieldName);
	}

	protected String[] getSourceFields() {
		return new String[]{fieldName, parentIdFieldName};
	}

	protected void prepare(String[][] values) {
		parents = new HashMap<String, String>();
		for (int row = 0; row < values[0].length; row++) {
			if (values[0][row] != null) {
				// If an id appears on several rows, the parent from the last of those rows wins.
				parents.put(values[0][row], values[1][row]);
			}
		}
	}

	protected String[] createLevels(String[] values, long row) {
		List<String> path = new ArrayList<String>();
		String id = values[0];
		// 父id回到自己时(环)停下
		while (id != null && !path.contains(id)) {
			path.add(0, id);
			id = parents.get(id);
		}
		String[] levels = new String[getColumnLength()];
		// When a chain is longer than the number of levels, only the topmost ancestors are kept,
		// and the deepest ids, including the row's own id, are dropped.
		for (int i = 0; i < levels.length && i < path.size(); i++) {
			levels[i] = path.get(i);
		}
		return levels;
	}
}
