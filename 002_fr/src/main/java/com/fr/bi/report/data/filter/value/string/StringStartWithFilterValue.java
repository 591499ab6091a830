/*
 * Keeps members whose text begins with the configured value. Nodes are tested directly, and rows
 * go through the parent's scan of distinct column values.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringStartWithFilterValue extends StringOneValueFilterValue{

	public boolean showNode(BIDimension dim, Node node) {
		String nodeValue = dim.toString(node.getData());
		if (nodeValue == null && value == null) {
			return true;
		}
		if (nodeValue == null || value == null) {
			return false;
		}
		// An empty value is a prefix of every string, so all non-null nodes pass.
		return nodeValue.startsWith(value);
	}

	public int getType() {
		return 6;
	}

	public GroupValueIndex createFilterIndex(ColumnKey dimension_column_key, BITableKey table_key) {
		
		return super.createBaseFilterIndex(dimension_column_key, table_key);
	}
	
	protected boolean contains(String data) {
		return data.startsWith(value);
	}

}
