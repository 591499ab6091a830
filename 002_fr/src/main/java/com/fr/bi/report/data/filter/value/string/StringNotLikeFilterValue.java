/*
 * Keeps members whose text does not contain the value. The row index is built by collecting the
 * rows that do contain it and then inverting them.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;

public class StringNotLikeFilterValue extends StringOneValueFilterValue {

	public int getType() {
		return 3;
	}

	public boolean showNode(BIDimension dim, Node node) {
		String nodeValue = dim.toString(node.getData());
		if (nodeValue == null && value == null) {
			return true;
		}
		if (nodeValue == null || value == null) {
			return false;
		}
		// An empty value is found in every string, so this test rejects each non-null node.
		return nodeValue.indexOf(value) == -1;
	}

	public GroupValueIndex createFilterIndex(ColumnKey dimension_column_key, BITableKey table_key) {
		// contains still tests for presence, so the parent gathers the matching rows and NOT
		// removes them.
		return super.createBaseFilterIndex(dimension_column_key, table_key).NOT();
	}

	protected boolean contains(String data) {
		return data.indexOf(value) != -1;
	}

}
