/*
 * Date condition built directly from a group number and a set of date keys rather than from JSON,
 * so its parseJSON does nothing. createFilterIndex passes the group and the key set to the
 * column's date map, which builds the index.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.json.JSONObject;

import java.util.Set;

public class DateKeyTargetFilterValue implements DateFilterValue {
    private Set<DateKey> valueSet;
    private int group;

    public DateKeyTargetFilterValue(int group, Set<DateKey> valueSet) {
        this.group = group;
        this.valueSet = valueSet;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
    }


    @Override
    public GroupValueIndex createFilterIndex(ColumnKey ck, BITableKey tableBelongTo) {
        // A null or empty key set yields null instead of an index, so callers must cope with a
        // missing index.
        if (valueSet != null && valueSet.size() != 0) {
            DateMapGenerator dmg = (DateMapGenerator) CubeIndexLoader.getInstance().getGroup(ck, tableBelongTo);
            return dmg.createGroupValueIndex(group, valueSet.iterator());
        }
        return null;
    }

    @Override
    public int getType() {
        return 4;
    }


}
