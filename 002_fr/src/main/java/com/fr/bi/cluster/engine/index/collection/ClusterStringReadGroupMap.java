/*
 * String-column variant: lookup keys are compared by their toString text, and key arrays are
 * String arrays.
 */
package com.fr.bi.cluster.engine.index.collection;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.store.BITableKey;

/**
 * 别的从服务器上字符串列的分组
 */
public class ClusterStringReadGroupMap extends ClusterReadGroupMap {

    public ClusterStringReadGroupMap(boolean isGenerating, BITableKey key, BITableRelation[] relations, int col) {
        super(isGenerating, key, relations, col);
    }

    protected Object toKey(Object key) {
        // Any key matches through its text, so Integer 5 matches the group "5".
        return key.toString();
    }

    public Object[] createKey(int n) {
        return new String[n];
    }
}
