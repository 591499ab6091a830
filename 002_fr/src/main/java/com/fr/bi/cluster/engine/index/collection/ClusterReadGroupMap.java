/*
 * Presents the groups of one column of a table built on another slave as a CubeCollectionGetter.
 * On first use, values() asks the owning slave for the group count and then for each group value
 * by position, and caches the list. The row index of a group is fetched from the slave by position
 * on every request and is not cached. The slave's address is looked up through the reading loader
 * on each call. Subclasses decide how lookup keys are normalized and which array type createKey
 * returns.
 */
package com.fr.bi.cluster.engine.index.collection;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.general.ComparatorUtils;

import org.apache.http.conn.ConnectTimeoutException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 别的从服务器上一列的分组:个数,第几个分组的值和索引都去建着这张表的从服务器取,取过的值留着
 */
abstract class ClusterReadGroupMap implements CubeCollectionGetter {

    /**
     * Passed unchanged to every BIClusterUtils request.
     */
    private boolean isGenerating;
    private BITableKey key;
    private BITableRelation[] relations;
    private int col;
    private List<Object> values;

    ClusterReadGroupMap(boolean isGenerating, BITableKey key, BITableRelation[] relations, int col) {
        this.isGenerating = isGenerating;
        this.key = key;
        this.relations = relations;
        this.col = col;
    }

    private String slave() {
        return ClusterCubeReadingTableIndexLoader.getInstance().getTableIP(key);
    }

    public int size() {
        return values().size();
    }

    /**
     * Synchronized so that concurrent first calls load the list only once. Loading costs one
     * request plus one per group, so three groups take four requests.
     */
    private synchronized List<Object> values() {
        if (values == null) {
            List<Object> list = new ArrayList<Object>();
            try {
                String ip = slave();
                int size = BIClusterUtils.loadGroupSizeFromSlave(isGenerating, ip, key, relations, col);
                for (int i = 0; i < size; i++) {
                    list.add(BIClusterUtils.loadGroupKeyFromSlave(isGenerating, ip, key, relations, col, i));
                }
            } catch (ConnectTimeoutException e) {
                // A timeout becomes an unchecked exception and leaves values null, so the next
                // call tries the whole load again.
                throw new IllegalStateException(e);
            }
            // Assigned only after every value has loaded, so a half-loaded list is never cached.
            values = list;
        }
        return values;
    }

    /**
     * Each call is a separate remote request.
     */
    private GroupValueIndex getIndex(int i) {
        try {
            return BIClusterUtils.loadGroupGviFromSlave(isGenerating, slave(), key, relations, col, i);
        } catch (ConnectTimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 和分组值比较前把要找的值转成同一种
     */
    protected abstract Object toKey(Object key);

    public Set entrySet() {
        // LinkedHashSet keeps the slave's group order. Building the set fetches every group's
        // index, one request per group.
        Set<Map.Entry<Object, GroupValueIndex>> set = new LinkedHashSet<Map.Entry<Object, GroupValueIndex>>();
        List<Object> list = values();
        for (int i = 0; i < list.size(); i++) {
            set.add(new AbstractMap.SimpleImmutableEntry<Object, GroupValueIndex>(list.get(i), getIndex(i)));
        }
        return set;
    }

    public Object[] get(Object[] keys) {
        List<Object> list = values();
        Object[] res = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Linear search by position, keeping only the first match. Null keys and keys with no
            // match leave null in their slot: keys ["b", "z"] against groups [a, b] give [index of
            // group 1, null].
            Object k = keys[i] == null ? null : toKey(keys[i]);
            for (int j = 0; k != null && j < list.size(); j++) {
                if (ComparatorUtils.equals(k, list.get(j))) {
                    res[i] = getIndex(j);
                    break;
                }
            }
        }
        return res;
    }
}
