package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;

/**
 * Keeps rows whose string value contains the configured value as a substring.
 */
public class StringLikeFilterValue extends StringOneValueFilterValue{

	public boolean showNode(BIDimension dim, Node node) {
		String nodeValue = dim.toString(node.getData());
		if (nodeValue == null && value == null) {
			return true;
		}
		if (nodeValue == null || value == null) {
			return false;
		}
		// indexOf of an empty value is 0, so an empty value matches every non-null node.
		return nodeValue.indexOf(value) != -1;
	}

	public int getType() {
		return 2;
	}

	public GroupValueIndex createFilterIndex(ColumnKey dimension_column_key, BITableKey table_key) {
		
		return super.createBaseFilterIndex(dimension_column_key, table_key);
	}

	/**
	 * Substring test applied to each distinct column value when building the row index.
	 */
	protected boolean contains(String data) {
		return data.indexOf(value) != -1;
	}
}
