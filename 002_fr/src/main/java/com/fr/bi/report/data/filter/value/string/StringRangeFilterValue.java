/*
 * Shared base for filters driven by a set of strings. parseJSON fills the set from a JSON array:
 * plain entries are added by their text, while object entries resolve either to the logged-in
 * user's name or to a field from that user's info. createFilterIndex ORs together the cube row
 * index of each set member. Equality and hashing use the set and the type code.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class StringRangeFilterValue implements StringFilterValue{
	/**
	 * The set starts empty and only grows, because parseJSON adds to it without clearing, so
	 * parsing twice merges both arrays.
	 */
	protected Set<String> valueSet = new HashSet<String>();
	
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((valueSet == null) ? 0 : valueSet.hashCode());
		return prime * result
				+ getType();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StringRangeFilterValue other = (StringRangeFilterValue) obj;
		if(getType() != other.getType()){
			return false;
		}
		if (valueSet == null) {
			if (other.valueSet != null) {
				return false;
			}
		} else if (!valueSet.equals(other.valueSet)) {
			return false;
		}
		return true;
	}


	public void parseJSON(JSONObject jo, long userId) throws Exception {
		if(jo.has("value")){
			JSONArray ja = jo.getJSONArray("value");
			int len = ja.length();
			for(int i = 0; i < len; i++){
				Object jv = ja.get(i);
				if(jv instanceof JSONObject){
					JSONObject jvo = (JSONObject)jv; //通过判断是否含有login_user，来区分是当前登录用户还是用户信息字段
					if(jvo.has("login_user")){
						// The marker is replaced by the username for the given userId, so the set
						// follows whoever runs the report.
						User user = UserControl.getInstance().getUser(userId);
						this.valueSet.add(user.getUsername());
					} else {
						Object bc = null;
						BIDataColumn column = new BIDataColumn();
						// Any other object describes a column, and its key selects which user-info
						// field to look up for this user.
						column.parseJSON(jvo);
						if (column != null) {
							// Without configured user info the entry is skipped and adds nothing.
							if (BIConnectionManager.getInstance().getLoginUserInfo() != null) {
								User user = UserControl.getInstance().getUser(userId);
								Object r = BIConnectionManager.getInstance().getLoginUserInfo().getFieldValue(user.getUsername(), column.createColumnKey());
								// A missing field value adds nothing rather than the text "null".
								if (r != null) {
									this.valueSet.add(r.toString());
								}
							}
						}
					}
				} else {
					// Null entries are skipped, and others go in through toString, so numbers
					// match by their text form.
					if(jv != null){
						this.valueSet.add(jv.toString());
					}
				}
			}
		}
	}
	
	public GroupValueIndex createFilterIndex(ColumnKey dimension_column_key, BITableKey table_key){
		// Returning null instead of an index lets each subclass decide what an empty set means.
		if(valueSet == null || valueSet.size() == 0){
			return null;
		}
		CubeCollectionGetter cg = (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(dimension_column_key, table_key);
		Iterator<String> iter = valueSet.iterator();
		GroupValueIndex index = null;
		while(iter.hasNext()){
			String str = iter.next();
			// Each lookup returns the rows for one string. The first lookup becomes the start and
			// later ones are ORed in, so {a, b} gives the rows of a plus the rows of b.
			GroupValueIndex temp = (GroupValueIndex) cg.get(new String[]{str})[0];
			if(index == null){
				index = temp;
			} else {
				index = index.OR(temp);
			}
		}
		return index;
	}
}
