/*
 * Keeps rows whose date is not null and reads no settings from JSON. The index comes from the
 * column's date map, which holds the rows with a null date. That null-date index is inverted. When
 * the map has none, every row of the owning table is shown.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.json.JSONObject;

public class DateNotNullFilterValue implements DateFilterValue {

    public DateNotNullFilterValue() {
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // super here is Object, so the result mixes this instance's own hash with the type code 3.
        int result = super.hashCode();
        result = prime * result + getType();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateInRangeFilterValue other = (DateInRangeFilterValue) obj;
        if (getType() != other.getType())
            return false;
        return true;
    }

    @Override
    public int getType() {
        return 3;
    }


    @Override
    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        DateMapGenerator dmg = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(ck, tableBelongTo);
        GroupValueIndex nullDate = dmg.getNullDate();
        // The all-show index is sized by the table's row count, e.g. a 500-row table whose date
        // map has no null-date index keeps all 500 rows.
        return nullDate != null ? nullDate.NOT() : LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(tableBelongTo).getRowCount());
    }

}
