/*
 * Keeps rows whose date is null and reads no settings from JSON; the index is the null-date index
 * the column's date map already holds.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.json.JSONObject;

public class DateNullFilterValue implements DateFilterValue {

    public DateNullFilterValue() {
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // super here is Object, so the result mixes this instance's own hash with the type code 2.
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
        return 2;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        DateMapGenerator dmg = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(ck, tableBelongTo);
        // Returned as is, so the result is null whenever the map holds no null-date index; the
        // not-null condition builds an all-show index in that case instead.
        return dmg.getNullDate();
    }

}
