/*
 * In-memory grouping backed by a TreeMap whose ordering, and so the key matching used in lookups,
 * comes from the given comparator.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.GroupValueIndex;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * 内存里的分组:按比较器排好的分组值到行索引
 */
public class CubeTreeMap extends TreeMap<Object, GroupValueIndex> implements CubeCollectionGetter {

    private static final long serialVersionUID = 3322153217452390121L;

    public CubeTreeMap(Comparator comparator) {
        super(comparator);
    }

    /**
     * Bulk lookup in which absent keys give null; the result lines up with the keys.
     */
    public Object[] get(Object[] keys) {
        Object[] res = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            res[i] = super.get(keys[i]);
        }
        return res;
    }

    /**
     * Keys are untyped here, unlike in the file-backed maps.
     */
    public Object[] createKey(int n) {
        return new Object[n];
    }
}
