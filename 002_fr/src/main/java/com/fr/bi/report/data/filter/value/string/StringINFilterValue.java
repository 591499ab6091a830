/*
 * Keeps rows and nodes whose text is one of a set of strings. The set comes either from the
 * constructor or from the JSON that the parent class parses.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;

import java.util.Set;

public class StringINFilterValue extends StringRangeFilterValue{
	public StringINFilterValue(){
		
	}
	public StringINFilterValue(Set valueSet){
		this.valueSet = valueSet;
	}

	public boolean showNode(BIDimension dim, Node node) {
		// Membership uses the dimension's string form, so set entries must match that form
		// exactly, and a null string is looked up like any other key.
		String nodeValue = dim.toString(node.getData());	
		return valueSet.contains(nodeValue);
	}

	public int getType() {
		return 0;
	}

	public GroupValueIndex createFilterIndex(ColumnKey dimension_column_key, BITableKey table_key) {
		GroupValueIndex index = super.createFilterIndex(dimension_column_key, table_key);
		BITableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(table_key);
		// A null from the parent, as with an empty set, becomes an index holding every row, so an
		// empty selection means no filtering.
		return index == null ? LargeGroupValueIndex.createAllShowIndex(tableIndex.getRowCount()) : index;
	}
}
