/*
 * A column key for date dimensions that carries a grouping code. The year-month-day grouping
 * returns the cube's DateMapGenerator directly. Other groupings copy that generator's group map
 * into a CubeTreeMap ordered by getComparator. getDateValueFromString turns displayed text back
 * into a DateKey for the same grouping.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeTreeMap;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;

import java.util.Map;
import java.util.TreeMap;

/**
 * 日期维度的列:按年月日,年,季,月或星期分组(BIConstant.DATEGROUP2)
 */
public class DateColumnKey extends ColumnKey {

    private static final long serialVersionUID = 5312276455237960458L;
    private int group;

    public DateColumnKey(BIAbstractFieldDefine field, int columnIndex, int group) {
        super(field, columnIndex);
        this.group = group;
    }

    public int getGroupDate() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * 年月日分组的值是DateKey,其他分组是年,季,月(从0起),星期几的数
     */
    public CubeCollectionGetter createValueMap(BITableKey from) {
        DateMapGenerator dmg = (DateMapGenerator) super.createValueMap(from);
        // No generator, or the YMD grouping, returns the loader's map unchanged.
        if (dmg == null || group == BIConstant.DATEGROUP2.YMD) {
            return dmg;
        }
        CubeTreeMap map = new CubeTreeMap(getComparator());
        TreeMap groupMap = dmg.getGroupMap(group);
        // A missing group map gives an empty CubeTreeMap rather than null.
        if (groupMap != null) {
            for (Object o : groupMap.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                map.put(e.getKey(), (GroupValueIndex) e.getValue());
            }
        }
        return map;
    }

    /**
     * 维度显示的文字还原成DateKey: 年月日为yyyy-MM-dd,其他为数
     */
    public DateKey getDateValueFromString(String value) {
        DateKey key = new DateKey();
        if (value == null) {
            return key;
        }
        if (group == BIConstant.DATEGROUP2.YMD) {
            // Expects three dash-separated integers; fewer parts or non-numbers throw. The middle
            // part is stored minus one, so a middle part of 03 stores 2.
            String[] ymd = value.split("-");
            key.set(0, Integer.parseInt(ymd[0]));
            key.set(2, Integer.parseInt(ymd[1]) - 1);
            key.set(4, Integer.parseInt(ymd[2]));
        } else {
            int v = Integer.parseInt(value);
            // The field index is the group code minus one, and month values are also stored minus
            // one: under M, the text "3" stores 2.
            key.set(group - 1, group == BIConstant.DATEGROUP2.M ? v - 1 : v);
        }
        return key;
    }

    public boolean equals(Object o) {
        // Also requires a DateColumnKey with the same grouping code.
        return super.equals(o) && o instanceof DateColumnKey && group == ((DateColumnKey) o).group;
    }

    public int hashCode() {
        return super.hashCode() * 31 + group;
    }
}
