/*
 * Keeps members whose text is neither null nor empty. For rows, it fetches the cube group stored
 * under the empty-string key and inverts it; when the column has no such group, every row is
 * shown. The filter holds no settings, so parseJSON reads nothing.
 */
package com.fr.bi.report.data.filter.value.string;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.date.DateInRangeFilterValue;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

public class StringNotNullFilterValue implements StringFilterValue {
    @Override
    public boolean showNode(BIDimension dim, Node node) {
        String nodeValue = dim.toString(node.getData());
        return StringUtils.isNotEmpty(nodeValue);
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey dimension_column_key, BITableKey table_key) {
        // The group getter takes an array of keys and returns one result per key. Asking only for
        // the empty string gives the index of rows whose value is empty as element 0.
        GroupValueIndex index = (GroupValueIndex) ((CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(dimension_column_key, table_key)).get(new String[]{""})[0];
        // With no empty-value rows there is nothing to exclude, so an index sized to the table's
        // row count is returned with every row shown.
        if (index == null) {
            return LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(table_key).getRowCount());
        }
        // Inverting the empty-value rows leaves every row with a non-empty value.
        return index.NOT();
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // super here is Object, so the hash starts from the identity hash, and the type code is
        // folded in with the usual multiplier of 31.
        int result = super.hashCode();
        result = prime * result
                + getType();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DateInRangeFilterValue other = (DateInRangeFilterValue) obj;
        if (getType() != other.getType()) {
            return false;
        }
        return true;
    }
}
