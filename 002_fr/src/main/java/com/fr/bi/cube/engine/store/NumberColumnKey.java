/*
 * A numeric column key that either uses the cube's stored groups or builds groups on the fly. When
 * a range group is configured, or the column has no stored index, createValueMap returns a getter
 * that asks the table index to build row indexes from the raw values. Those indexes are built by
 * range, or by a single value when there is no range group. Equality adds the range group to the
 * inherited column comparison.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeTreeMap;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.group.NumberGroup;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 数值维度的列:可以按区间分组;没有分组索引的数值列(非关联键)按取值现算
 */
public class NumberColumnKey extends ColumnKey {

    private static final long serialVersionUID = 2316185014385434788L;
    private NumberGroup group;

    public NumberColumnKey(BIAbstractFieldDefine field, int columnIndex, NumberGroup group) {
        super(field, columnIndex);
        // A group that reports isNullGroup is treated the same as no group.
        this.group = group == null || group.isNullGroup() ? null : group;
    }

    public NumberGroup getGroup() {
        return group;
    }

    public NumberGroup.GroupInfo getGroupInfo(String name) {
        return group == null ? null : group.getGroupInfo(name);
    }

    private BITableIndex getTableIndex() {
        return CubeIndexLoader.getInstance().getTableIndex(this);
    }

    public boolean isLargeGroup() {
        // The column is large only when there is no range group and the table index flags this
        // column as having no index.
        return group == null && getTableIndex().hasNoIndex()[getColumnIndex()];
    }

    public CubeCollectionGetter createValueMap(final BITableKey from) {
        if (group == null && !isLargeGroup()) {
            // Plain columns with a stored index use the cube's group map.
            return super.createValueMap(from);
        }
        final NumberColumnKey key = this;
        return new CubeCollectionGetter() {
            public int size() {
                // A large column without range groups reports size 0, matching its empty entrySet.
                return group == null ? 0 : group.getGroups().length;
            }

            /**
             * 区间分组按配置的顺序
             */
            public Set<Map.Entry<Object, GroupValueIndex>> entrySet() {
                // The LinkedHashSet keeps the order of the map from createGroupedMap; without a
                // group the set stays empty.
                Set<Map.Entry<Object, GroupValueIndex>> set = new LinkedHashSet<Map.Entry<Object, GroupValueIndex>>();
                if (group != null) {
                    Map<String, GroupValueIndex> map = getTableIndex().createGroupedMap(key.getRelationList(from), getColumnIndex(), group.getGroups(), 0);
                    for (Map.Entry<String, GroupValueIndex> e : map.entrySet()) {
                        set.add(new AbstractMap.SimpleImmutableEntry<Object, GroupValueIndex>(e.getKey(), e.getValue()));
                    }
                }
                return set;
            }

            /**
             * 值(或分组名)的行索引
             */
            public Object[] get(Object[] keys) {
                Object[] res = new Object[keys.length];
                for (int i = 0; i < keys.length; i++) {
                    // With a range group, each key is looked up by its string name. Without one, a
                    // Number key gets a single-value group and any other key yields null; for
                    // example, keys {5, "x"} give an index for 5 and null for "x".
                    NumberGroup.GroupInfo info = group != null ? group.getGroupInfo(String.valueOf(keys[i]))
                            : keys[i] instanceof Number ? NumberGroup.GroupInfo.createOneValueGroup((Number) keys[i]) : null;
                    // The relation path is trimmed to from through getRelationList for each key.
                    res[i] = info == null ? null : getTableIndex().createGroupedIndex(key.getRelationList(from), getColumnIndex(), info);
                }
                return res;
            }

            public Object[] createKey(int n) {
                // A fresh array of n null slots.
                return new Object[n];
            }
        };
    }

    public Iterator createValueMapIterator(BITableKey from) {
        CubeCollectionGetter map = createValueMap(from);
        if (map == null) {
            // Never returns null, unlike ColumnKey, so callers can iterate directly.
            return new LinkedHashSet<Object>().iterator();
        }
        return map.entrySet().iterator();
    }

    public boolean equals(Object o) {
        // Also requires equal range groups, with null matching only null.
        return super.equals(o) && o instanceof NumberColumnKey
                && (group == null ? ((NumberColumnKey) o).group == null : group.equals(((NumberColumnKey) o).group));
    }

    public int hashCode() {
        return super.hashCode() * 31 + (group == null ? 0 : group.hashCode());
    }
}
