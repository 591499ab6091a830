/*
 * Column key for a text dimension that may carry a StringGroup. The group changes three things:
 * how the value map is built, which raw values a filter on one name expands to, and whether two
 * keys are equal. createValueMap lets the superclass build the map and wraps it in the group's
 * grouped map only when both the group and the map exist.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.group.StringGroup;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * 文字维度的列,可以带自定义分组
 */
public class StringColumnKey extends ColumnKey {

    private static final long serialVersionUID = -1795331738117035862L;
    /**
     * May be null, which means plain values with no custom grouping.
     */
    private StringGroup group;

    public StringColumnKey(BIAbstractFieldDefine field, int columnIndex, StringGroup group) {
        super(field, columnIndex);
        this.group = group;
    }

    public StringGroup getGroup() {
        return group;
    }

    public Comparator getComparator() {
        return BIConstant.COMPARATOR.STRING.ASC_STRING_CC;
    }

    public CubeCollectionGetter createValueMap(BITableKey from) {
        CubeCollectionGetter getter = super.createValueMap(from);
        // A null getter from the superclass is returned as is, so grouping never wraps a missing
        // map.
        return group == null || getter == null ? getter : group.createGroupedMap(getter);
    }

    /**
     * 一个分组名(没有分组时是一个值)对应的原值
     */
    public Set createFilterValueSet(String value) {
        // With no group, or a null group, a name is its own raw value, so the set holds just that
        // one string.
        if (group == null || group.isNullGroup()) {
            Set set = new HashSet();
            set.add(value);
            return set;
        }
        return group.createFilterValueSet(value, this);
    }

    public boolean equals(Object o) {
        return super.equals(o) && o instanceof StringColumnKey
                && (group == null ? ((StringColumnKey) o).group == null : group.equals(((StringColumnKey) o).group));
    }

    public int hashCode() {
        // Folds the group's hash into the parent's with the usual 31 multiplier, so keys that
        // differ only by group tend to spread apart; a null group adds 0.
        return super.hashCode() * 31 + (group == null ? 0 : group.hashCode());
    }
}
