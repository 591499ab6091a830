/*
 * Defines a group field added to a table: group names in order, each with the source values it
 * collects. parseJson and asJsonObject convert it to and from JSON, and createValueKeyMap inverts
 * the groups for lookups by value. The size and change-hash methods describe the resulting column.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组字段:把原始字段的值按名字归成组,成为表的一个新字符串字段
 */
public class BIFieldGroupRelation extends BIAbstractFieldDefine {

	private static final long serialVersionUID = 3378208924771734839L;
	private String targetFieldName;
	private Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();

	public static BIFieldGroupRelation parseJson(JSONObject jo) throws Exception {
		BIFieldGroupRelation relation = new BIFieldGroupRelation();
		relation.parseJSON(jo);
		relation.targetFieldName = jo.optString("target_field_name", null);
		JSONArray ja = jo.optJSONArray("groups");
		// A missing groups array gives no groups, and a missing values array gives an empty group.
		// A repeated group name replaces the earlier list.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject group = ja.getJSONObject(i);
			List<String> values = new ArrayList<String>();
			JSONArray va = group.optJSONArray("values");
			for (int j = 0; va != null && j < va.length(); j++) {
				values.add(va.getString(j));
			}
			relation.groups.put(group.getString("name"), values);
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
		jo.put("target_field_name", targetFieldName);
		JSONArray ja = new JSONArray();
		for (Map.Entry<String, List<String>> entry : groups.entrySet()) {
			JSONObject group = new JSONObject();
			group.put("name", entry.getKey());
			group.put("values", new JSONArray(entry.getValue()));
			ja.put(group);
		}
		jo.put("groups", ja);
		return jo;
	}

	/**
	 * 原始字段
	 */
	public String getTargetFieldName() {
		return targetFieldName;
	}

	public Iterator<String> getGroupNameIterator() {
		return groups.keySet().iterator();
	}

	/**
	 * 原始值到组名
	 */
	public Map<String, String> createValueKeyMap() {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> entry : groups.entrySet()) {
			// A value listed under two groups ends up mapped to the later one; for example, A:[x]
			// and B:[x] give x -> B.
			for (String value : entry.getValue()) {
				map.put(value, entry.getKey());
			}
		}
		return map;
	}

	public int getColumnSize() {
		int size = 0;
		for (String name : groups.keySet()) {
			// The width is the length of the longest group name; for example, "North" and
			// "South-East" give 10. With no groups it is 0.
			size = Math.max(size, name.length());
		}
		return size;
	}

	/**
	 * 分组定义变了,cube中这一列就要重新生成
	 */
	public int getColumnChangedHashCode() {
		// The map hash covers group names and their value lists, and a null source field counts as
		// 0.
		return (targetFieldName == null ? 0 : targetFieldName.hashCode()) * 31 + groups.hashCode();
	}
}
