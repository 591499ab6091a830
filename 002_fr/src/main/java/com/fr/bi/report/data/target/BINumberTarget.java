/*
 * A numeric target over one summary column, read from statistics_element. createSumaryKey picks
 * the aggregate key (sum, max, min, count or avg) from the summary type, and every key carries the
 * target filter.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.single.AvgKey;
import com.fr.bi.cube.engine.calculator.key.single.CountKey;
import com.fr.bi.cube.engine.calculator.key.single.MaxKey;
import com.fr.bi.cube.engine.calculator.key.single.MinKey;
import com.fr.bi.cube.engine.calculator.key.single.SumKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;

/*
 * 群计算指标
 */
public class BINumberTarget extends BIDimensionTarget {

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        // The top-level statistics_element replaces sumary only when present; otherwise sumary
        // keeps whatever it held before.
        super.parseJSON(jo, userId);
        if(jo.has("statistics_element")){
            sumary = new BIDataColumn();
            sumary.parseJSON(jo.getJSONObject("statistics_element"));
        }
    }

    public BIDataColumn getSumaryColumn() {
        return sumary;
    }

    /**
     * The type is compared by calling equals on each literal, so a null type does not throw. It
     * falls through, like any unknown type, to the SumKey at the end. For example, "avg" yields an
     * AvgKey that also carries the target's name.
     */
    @Override
    public BITargetKey createSumaryKey() {
        ColumnKey columnKey = CubeIndexLoader.getInstance().createColumnKey(sumary);
        if ("sum".equals(this.getSuamryType())) {
            return new SumKey(columnKey, this.getTargetFilter());
        } else if ("max".equals(this.getSuamryType())) {
            return new MaxKey(columnKey, this.getTargetFilter());
        } else if ("min".equals(this.getSuamryType())) {
            return new MinKey(columnKey, this.getTargetFilter());
        } else if ("count".equals(this.getSuamryType())) {
            return new CountKey(columnKey, this.getTargetFilter());
        } else if ("avg".equals(this.getSuamryType())) {
            return new AvgKey(columnKey, this.getTargetFilter(), this.getName());
        }
        return new SumKey(columnKey, this.getTargetFilter());
    }
}
