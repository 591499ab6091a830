/*
 * Date dimension that reads a grouping code from JSON, builds DateColumnKey instances with it, and
 * formats grouped values for display and filtering. The chosen group affects both the column key
 * and how toString prints integer values.
 */
package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.json.JSONObject;

/**
 * 日期维度:group为BIConstant.DATEGROUP2(0年月日,1年,2季,3月,4星期几),默认按月
 */
public class BIDateDimension extends BIDimension {

    private int group = BIConstant.DATEGROUP2.DEFAULTGROUP;

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("group")) {
            // Uses get rather than getInt because the group may arrive as a number or as an object
            // with a type.
            setGroup(jo.get("group"));
        }
    }

    public void setGroup(Object settings) {
        if (settings instanceof Number) {
            group = ((Number) settings).intValue();
        } else if (settings instanceof JSONObject && ((JSONObject) settings).has("type")) {
            try {
                group = ((JSONObject) settings).getInt("type");
            } catch (Exception e) {
                // An unreadable type falls back to the default group.
                group = BIConstant.DATEGROUP2.DEFAULTGROUP;
            }
        }
    }

    /**
     * 年月日为yyyy-MM-dd,月为1到12,年,季,星期几为数
     */
    public String toString(Object obj) {
        if (obj instanceof DateKey) {
            DateKey key = (DateKey) obj;
            // Position 0 is printed as is; position 2 gets one added; positions 2 and 4 are padded
            // to two digits.
            return key.get(0) + "-" + pad(key.get(2) + 1) + "-" + pad(key.get(4));
        }
        if (obj instanceof Integer && group == BIConstant.DATEGROUP2.M) {
            // Under the month group, integers are shown one higher, so 0 prints as 1 and 11 as 12;
            // other groups print through the parent.
            return String.valueOf(((Integer) obj).intValue() + 1);
        }
        return super.toString(obj);
    }

    private static String pad(int v) {
        // Pads one-digit values only; for example, 7 becomes "07" and 12 stays "12".
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    public Object toFilterObject(Object value) {
        return toString(value);
    }

    public ColumnKey createColumnKey(BIDataColumn column) {
        // A null column means the dimension's own field.
        BIDataColumn c = column == null ? this.column : column;
        DateColumnKey key = new DateColumnKey(c, CubeIndexLoader.getInstance().getFieldIndex(c), group);
        key.setRelationList(c.getRelationList());
        return key;
    }
}
