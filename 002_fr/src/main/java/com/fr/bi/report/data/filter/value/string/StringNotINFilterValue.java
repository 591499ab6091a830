/*
 * The inverse of the IN filter: keeps rows and nodes whose text is not in the configured set.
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

public class StringNotINFilterValue extends StringRangeFilterValue{
	
	public boolean showNode(BIDimension dim, Node node) {
		String nodeValue = dim.toString(node.getData());	
		return !valueSet.contains(nodeValue);
	}

	public int getType() {
		return 1;
	}

	public GroupValueIndex createFilterIndex(ColumnKey dimension_column_key, BITableKey table_key) {
		GroupValueIndex index = super.createFilterIndex(dimension_column_key, table_key);
		BITableIndex tableIndex = CubeIndexLoader.getInstance().getTableIndex(table_key);
		// The parent ORs together the rows of every listed value, and NOT flips that to all other
		// rows. An empty set makes the parent return null, which here yields an all-rows index,
		// since excluding nothing keeps everything.
		return index == null ? LargeGroupValueIndex.createAllShowIndex(tableIndex.getRowCount()) : index.NOT();
	}
}
