/*
 * Keeps members whose text is null or empty. Rows come from the cube group stored under the
 * empty-string key; when the column has no such group, an index with no rows set is returned. The
 * filter holds no settings, so parseJSON reads nothing.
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

public class StringNullFilterValue implements StringFilterValue {
    @Override
    public boolean showNode(BIDimension dim, Node node) {
        String nodeValue = dim.toString(node.getData());
        // Null and empty text both pass, which mirrors the test in the not-null filter.
        return StringUtils.isEmpty(nodeValue);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey dimension_column_key, BITableKey table_key) {
        // Only the empty string is requested, and element 0 of the returned array is the index of
        // the rows holding it.
        GroupValueIndex index = (GroupValueIndex) ((CubeCollectionGetter) CubeIndexLoader.getInstance().getGroup(dimension_column_key, table_key)).get(new String[]{""})[0];
        if (index == null) {
            // With no empty-value group nothing matches, so the row count sizes an index that has
            // no row set.
            return LargeGroupValueIndex.createAllEmptyIndex(CubeIndexLoader.getInstance().getTableIndex(table_key).getRowCount());
        }
        // The index is returned as is, whereas the not-null filter inverts the same lookup.
        return index;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // super here is Object, so the hash starts from the identity hash, with the type code
        // folded in.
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
