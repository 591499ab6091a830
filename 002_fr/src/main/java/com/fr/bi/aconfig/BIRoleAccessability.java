/*
 * Holds one role grant of a business package, with the role's data filter kept as JSON array text.
 * It converts the grant between JSON from callers, a filter collection and a Role XML element.
 */
package com.fr.bi.aconfig;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 业务包对一个角色的授权:角色(类型0为部门职位角色,其它为自定义角色)和该角色看数据时的过滤条件
 */
public class BIRoleAccessability implements XMLable {

	private static final long serialVersionUID = 8853340009004470021L;
	private int type;
	private long roleId;
	private String filter = "[]";

	public int getType() {
		return type;
	}

	public long getRoleId() {
		return roleId;
	}

	public void parseJson(JSONObject jo) throws JSONException {
		type = jo.optInt("type", 0);
		roleId = jo.optLong("role_id", 0);
		// Any filter value is stored as its text; a missing one falls back to "[]", the empty
		// condition list.
		filter = jo.has("filter") ? jo.get("filter").toString() : "[]";
	}

	public JSONObject asJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("type", type);
		jo.put("role_id", roleId);
		// The stored text is parsed back into an array, so the filter must hold array text for
		// this method and createFilterJSONCollection to succeed.
		jo.put("filter", new JSONArray(filter));
		return jo;
	}

	/**
	 * 该角色的过滤条件:各条件都要满足(andor为and,condition为各条件)
	 */
	public JSONObject createFilterJSONCollection() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("role_id", roleId);
		jo.put("andor", "and");
		jo.put("condition", new JSONArray(filter));
		return jo;
	}

	/**
	 * 属性在RA下的Role元素上
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "Role".equals(reader.getTagName())) {
			type = reader.getAttrAsInt("type", 0);
			// Missing attributes fall back to type 0, role 0 and an empty filter, matching the
			// parseJson defaults.
			roleId = reader.getAttrAsLong("roleId", 0);
			filter = reader.getAttrAsString("filter", "[]");
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("Role").attr("type", type).attr("roleId", roleId).attr("filter", filter).end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
