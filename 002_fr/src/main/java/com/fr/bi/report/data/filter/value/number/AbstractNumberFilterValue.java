/*
 * Helpers for numeric filter values. They find a column's rows in a range or with nulls, mapped
 * onto another table, collect a column's numbers, and read a node's and its siblings' summary
 * values and their average. Equality is by class alone and the hash is the type code, so two
 * filters of one class are equal whatever their settings.
 */
package com.fr.bi.report.data.filter.value.number;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 数值过滤的公共部分:区间在表上的行,结点的值,同层结点的值
 */
public abstract class AbstractNumberFilterValue implements NumberFilterValue {

    /**
     * Empty by default, so values with no settings need not override it.
     */
    public void parseJSON(JSONObject jo, long userId) throws Exception {
    }

    protected static BITableIndex getTableIndex(ColumnKey ck) {
        return CubeIndexLoader.getInstance().getTableIndex(ck);
    }

    /**
     * 列的值在区间里的行,经关联落到tableBelongTo上
     */
    protected static GroupValueIndex createRangeIndex(ColumnKey ck, BITableKey tableBelongTo, NumberGroup.GroupInfo info) {
        // Relations are taken from the key toward tableBelongTo, so the rows come back as rows of
        // that table instead of the column's own.
        return getTableIndex(ck).createGroupedIndex(ck.getRelationList(tableBelongTo), ck.getColumnIndex(), info);
    }

    /**
     * 列值为空的行
     */
    protected static GroupValueIndex createNullIndex(ColumnKey ck, BITableKey tableBelongTo) {
        return getTableIndex(ck).getNumberNullIndex(ck.getRelationList(tableBelongTo), ck.getColumnIndex());
    }

    /**
     * 列上所有不为空的值
     */
    protected static List<Double> getColumnValues(ColumnKey ck) {
        BITableIndex ti = getTableIndex(ck);
        List<Double> list = new ArrayList<Double>();
        // Scans every row, so the cost grows with the table's row count; the count is cast to int.
        for (int i = 0, len = (int) ti.getRowCount(); i < len; i++) {
            Object v = ti.getRow(ck.getColumnIndex(), i);
            // Nulls, non-numbers and NaN are left out, so the list can be shorter than the row
            // count.
            if (v instanceof Number && !Double.isNaN(((Number) v).doubleValue())) {
                list.add(((Number) v).doubleValue());
            }
        }
        return list;
    }

    protected static Double getNodeValue(Node node, TargetGettingKey key) {
        // A null key gives null without asking the node; a present value is converted to Double.
        Number n = key == null ? null : node.getSumaryValue(key);
        return n == null ? null : new Double(n.doubleValue());
    }

    /**
     * 和node同一个父结点下各结点的值(没有值的不算)
     */
    protected static List<Double> getBrotherValues(Node node, TargetGettingKey key) {
        List<Double> list = new ArrayList<Double>();
        Node parent = node.getParent();
        // A root node has no siblings, so the list holds only its own value, if it has one.
        if (parent == null) {
            Double v = getNodeValue(node, key);
            if (v != null) {
                list.add(v);
            }
            return list;
        }
        for (int i = 0, len = parent.getChildLength(); i < len; i++) {
            Double v = getNodeValue(parent.getChild(i), key);
            if (v != null) {
                list.add(v);
            }
        }
        return list;
    }

    protected static double avg(List<Double> values) {
        double sum = 0;
        for (int i = 0; i < values.size(); i++) {
            sum += values.get(i);
        }
        // An empty list gives 0 instead of dividing by zero; for example, [2.0, 4.0, 9.0] sums to
        // 15.0 and gives 5.0.
        return values.isEmpty() ? 0 : sum / values.size();
    }

    public int hashCode() {
        return getType();
    }

    public boolean equals(Object obj) {
        // Any instance of the same class counts as equal, which matches hashCode returning
        // getType.
        return obj != null && obj.getClass() == getClass();
    }
}
