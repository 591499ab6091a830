/*
 * Keeps members whose text ends with the configured value, both when testing result nodes and when
 * building a row index, where the parent class scans the column's distinct values with this
 * ends-with test.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringEndWithFilterValue extends StringOneValueFilterValue{

	public boolean showNode(BIDimension dim, Node node) {
		String nodeValue = dim.toString(node.getData());
		// Two missing strings count as a match, so a null filter value keeps null nodes, while one
		// null alone rejects the node.
		if (nodeValue == null && value == null) {
			return true;
		}
		if (nodeValue == null || value == null) {
			return false;
		}
		return nodeValue.endsWith(value);
	}

	public int getType() {
		return 7;
	}

	public GroupValueIndex createFilterIndex(ColumnKey dimension_column_key, BITableKey table_key) {
		
		return super.createBaseFilterIndex(dimension_column_key, table_key);
	}
	protected boolean contains(String data) {
		return data.endsWith(value);
	}
}
