/*
 * Adds to the filter contract a per-node test deciding whether a dimension member in a result
 * stays visible.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.FilterValue;

public interface StringFilterValue extends FilterValue{
	public boolean showNode(BIDimension dim, Node node) ;
}
