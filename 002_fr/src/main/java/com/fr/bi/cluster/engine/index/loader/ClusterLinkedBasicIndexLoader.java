/*
 * Slave-side loader for a table's basic relation indexes that asks the master instead of using
 * local configuration. Whether a table belongs to the package being generated, and the relations
 * returned for a key, come from BIClusterUtils. Table indexes come from the generating cluster
 * loader, so tables still being built are visible.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.CubeTILoader;
import com.fr.bi.cube.engine.index.loader.LinkedBasicIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;

import org.apache.http.conn.ConnectTimeoutException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 从服务器上建一张表的基础关联索引:表是否在生成中的业务包里,表的关联,都问主服务器
 */
public class ClusterLinkedBasicIndexLoader extends LinkedBasicIndexLoader {

    public ClusterLinkedBasicIndexLoader(BITableKey key, boolean forceGenerate) {
        // The key is split into its parts for the parent constructor.
        super(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink(), forceGenerate);
    }

    protected boolean containsTable(BITableKey p) {
        return BIClusterUtils.isContainsTable(p);
    }

    protected CubeTILoader getLoader() {
        return ClusterCubeGeneratingTableIndexLoader.getInstance();
    }

    protected Iterator<BITableRelation> getImportConnectionIterator(BITableKey key) {
        try {
            // A timeout is logged and gives an empty iterator, so the table is handled as having
            // no such relations.
            return BIClusterUtils.getImportConnection(key).iterator();
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
            return new ArrayList<BITableRelation>().iterator();
        }
    }
}
