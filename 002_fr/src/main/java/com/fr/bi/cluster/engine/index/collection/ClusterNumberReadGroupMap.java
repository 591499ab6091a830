/*
 * Number-column variant of the remote group map: lookup keys are converted to Double before they
 * are matched against the slave's group values, and key arrays are Double arrays.
 */
package com.fr.bi.cluster.engine.index.collection;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.store.BITableKey;

/**
 * 别的从服务器上数值列的分组
 */
public class ClusterNumberReadGroupMap extends ClusterReadGroupMap {

    public ClusterNumberReadGroupMap(boolean isGenerating, BITableKey key, BITableRelation[] relations, int col) {
        super(isGenerating, key, relations, col);
    }

    protected Object toKey(Object key) {
        // Numbers convert through doubleValue and other objects are parsed from their text, so
        // Integer 5 and "5" both become 5.0. Text that cannot be parsed throws
        // NumberFormatException.
        return key instanceof Number ? Double.valueOf(((Number) key).doubleValue()) : Double.valueOf(key.toString());
    }

    public Object[] createKey(int n) {
        return new Double[n];
    }
}
