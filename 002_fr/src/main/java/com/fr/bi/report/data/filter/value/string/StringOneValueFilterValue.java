/*
 * Shared base for filters driven by a single string read from JSON. It supplies equality on the
 * value plus the type code. It also provides a row-index builder that walks every distinct string
 * in the cube column, applies the subclass's contains test, and ORs the rows of each hit into one
 * bitmap sized to the table. Subclasses call createBaseFilterIndex from createFilterIndex and may
 * invert the result.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public abstract class StringOneValueFilterValue implements StringFilterValue {
	/**
	 * This is null until parseJSON finds a value key. A null or empty value makes the index
	 * builder keep all rows.
	 */
	protected String value;
	
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		// Folding in getType separates the hashes of different filter kinds that share the same
		// text.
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
		StringOneValueFilterValue other = (StringOneValueFilterValue) obj;
		if(getType() != other.getType()){
			return false;
		}
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}

	public void parseJSON(JSONObject jo, long userId) throws Exception {
		// A missing key leaves any earlier value in place.
		if(jo.has("value")){
			this.value = jo.getString("value");
		}
	}

	protected GroupValueIndex createBaseFilterIndex(ColumnKey dimension_column_key, BITableKey table_key) {
		BITableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(table_key);

		// With nothing to match, every row is kept, so contains is never reached with a null or
		// empty value on this path.
		if(value == null || value.length() == 0){
			return LargeGroupValueIndex.createAllShowIndex(tableIndex.getRowCount());
		}
		CubeCollectionGetter cg = (CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(dimension_column_key, table_key);
		// Each entry pairs one distinct column string with the index of the rows holding it.
		Iterator<Map.Entry<String, GroupValueIndex>> iter = cg.entrySet().iterator();
		long ex = tableIndex.getRowCount();
		// number of 64-bit words needed to hold one bit per row
		int bigEnd = (int) (ex % 64);
		int firstEx = (int) (ex >> 6);
		// Example: 130 rows leave 130 % 64 = 2 bits over and give 130 >> 6 = 2 full words, so
		// firstEx becomes 3.
		if (bigEnd != 0) {
			firstEx++;
		}
		SmallGroupValueIndex index = new SmallGroupValueIndex(firstEx,ex);
		while (iter.hasNext()) {
			Map.Entry<String, GroupValueIndex> entry = iter.next();
			String data = entry.getKey();
			// Only the string key is tested, and each matching group is merged into the index in
			// place.
			if (contains(data)) {
				index.ORINDEX(entry.getValue());
			}
		}
		return index;
	}

	protected abstract boolean contains(String data);

}
