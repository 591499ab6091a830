/*
 * A count target. Its summary column comes from table_infor, and an optional distinct field names
 * a column in that column's table; createSumaryKey packs both, plus the target filter, into a
 * CountKey.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.single.CountKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;

/*
 * 特殊的汇总指标如count对应的
 */
public class BICounterTarget extends BIDimensionTarget {

    private String distinct_field_name;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        // The parent parse runs first, so dimension maps and the filter are in place before this
        // class adds the summary column and the distinct field.
        super.parseJSON(jo, userId);
        if (jo.has("table_infor")) {
            JSONObject table_infor = jo.getJSONObject("table_infor");
            this.sumary = new BIDataColumn();
            sumary.parseJSON(table_infor);
        }
        if (jo.has("distinct_field_name")) {
            distinct_field_name = jo.getString("distinct_field_name");
        }
    }

    @Override
    public BITargetKey createSumaryKey() {
        ColumnKey columnKey = CubeIndexLoader.getInstance().createColumnKey(sumary);
        // The distinct field name is turned into a column index within the table index of the
        // summary column's table.
        int distinctColumnIndex = CubeIndexLoader.getInstance().getTableIndex(columnKey).getColumnIndex(distinct_field_name);
        return new CountKey(columnKey, this.getTargetFilter(), distinctColumnIndex);
    }

}
