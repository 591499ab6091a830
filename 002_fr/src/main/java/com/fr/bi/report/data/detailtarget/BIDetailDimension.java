/*
 * One detail-table column read from JSON. It builds its column key from a BIDataColumn and reads
 * single cell values by row from the cube table index.
 */
package com.fr.bi.report.data.detailtarget;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.BITargetAndDimension;
import com.fr.json.JSONObject;

/**
 * 明细表的一个字段: name, statistics_element(字段和到明细表的关联target_relation)
 */
public class BIDetailDimension extends BITargetAndDimension implements BIDetailTarget {

    private BIDataColumn column;

    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("statistics_element")) {
            // statistics_element must be present before createSumaryKey is called, because column
            // stays null without it.
            column = new BIDataColumn();
            column.parseJSON(jo.getJSONObject("statistics_element"));
        }
    }

    public ColumnKey createSumaryKey() {
        return column.createColumnKey();
    }

    public Object createDetailValue(ColumnKey key, Integer row) {
        // A null or negative row gives null without touching the index. So does a key with a
        // negative column index, like the one EmptyDetailDimension makes.
        if (row == null || row.intValue() < 0 || key.getColumnIndex() < 0) {
            return null;
        }
        return CubeIndexLoader.getInstance().getTableIndex(key).getRow(key.getColumnIndex(), row.intValue());
    }
}
