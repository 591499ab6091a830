/*
 * Numeric dimension with an optional interval grouping. It parses the group from JSON, passes it
 * into each NumberColumnKey, and prints whole doubles without a decimal part.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.NumberColumnKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

/**
 * 数值维度,可以按区间分组(group)
 */
public class BINumberDimension extends BIDimension {

    private NumberGroup group;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("group")) {
            setGroup(jo.getJSONObject("group"));
        }
    }

    public void setGroup(Object settings) {
        if (settings instanceof JSONObject) {
            NumberGroup g = new NumberGroup();
            try {
                // The group is set only after a full parse; if parsing throws, grouping is turned
                // off rather than left half set.
                g.parseJSON((JSONObject) settings);
                group = g;
            } catch (Exception e) {
                group = null;
            }
        }
    }

    /**
     * 整数值不带小数点
     */
    public String toString(Object obj) {
        // 3.0 prints as "3" through longValue, while 3.5, NaN and the infinities go to the parent.
        // NaN fails the rint equality, and infinity is excluded explicitly because rint returns it
        // unchanged.
        if (obj instanceof Double && ((Double) obj).doubleValue() == Math.rint((Double) obj) && !Double.isInfinite((Double) obj)) {
            return String.valueOf(((Double) obj).longValue());
        }
        return super.toString(obj);
    }

    public ColumnKey createColumnKey(BIDataColumn column) {
        BIDataColumn c = column == null ? this.column : column;
        NumberColumnKey key = new NumberColumnKey(c, CubeIndexLoader.getInstance().getFieldIndex(c), group);
        key.setRelationList(c.getRelationList());
        return key;
    }
}
