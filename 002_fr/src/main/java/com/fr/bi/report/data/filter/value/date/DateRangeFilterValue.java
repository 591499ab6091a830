/*
 * Base for date conditions defined by a DateRange taken from the JSON value key. createFilterIndex
 * turns the range into a row index. With both bounds missing every row is shown, and with the
 * start after the end none is. Otherwise the column's date map builds the index, and a null from
 * it becomes an all-empty index. Subclasses supply the type code, and equality requires the same
 * class, type and range.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.json.JSONObject;

public abstract class DateRangeFilterValue implements DateFilterValue {

    protected DateRange range;

    public DateRangeFilterValue() {
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((range == null) ? 0 : range.hashCode());
        result = prime * result + getType();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateRangeFilterValue other = (DateRangeFilterValue) obj;
        if (getType() != other.getType())
            return false;
        if (range == null) {
            if (other.range != null)
                return false;
        } else if (!range.equals(other.range))
            return false;
        return true;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        // Without a value key range stays null. It must be set, here or through setRange, before
        // createFilterIndex, which reads it without a null check.
        if (jo.has("value")) {
            range = new DateRange();
            range.parseJSON(jo.getJSONObject("value"));
        }
    }


    @Override
    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        if (range.getStart() == null && range.getEnd() == null) {
            return LargeGroupValueIndex.createAllShowIndex(CubeIndexLoader.getInstance().getTableIndex(tableBelongTo.getDbName(), tableBelongTo.getSchema(), tableBelongTo.getTableName(), tableBelongTo.getDBLink()).getRowCount());
        } else if (range.getStart() != null && range.getEnd() != null && range.getStart().compareTo(range.getEnd()) > 0) {
            return LargeGroupValueIndex.createAllEmptyIndex(CubeIndexLoader.getInstance().getTableIndex(tableBelongTo).getRowCount());
        }
        DateMapGenerator dmg = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(ck, tableBelongTo);
        GroupValueIndex index = dmg.createGroupValueIndex(range.getStart(), range.getEnd());
        if (index == null) {
            return LargeGroupValueIndex.createAllEmptyIndex(CubeIndexLoader.getInstance().getTableIndex(tableBelongTo).getRowCount());
        }
        return index;
    }

    public void setRange(DateRange range) {
        this.range = range;
    }
}
