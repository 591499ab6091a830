/*
 * Decides where each table's index comes from when clustering is in use. getTableIndex asks
 * getTableIP which slave built the table. With no answer, or this node's own address, it uses the
 * local loader; otherwise it creates and caches a ClusterTableIndex for that address. getTableIP
 * returns null when clustering is off, reads the master's own registry on the master, and on a
 * slave asks the master and caches non-null answers. releaseAll drops the local indexes and both
 * caches.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeReadingTableIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BITableDefine;
import com.fr.general.ComparatorUtils;

import org.apache.http.conn.ConnectTimeoutException;

import java.util.HashMap;
import java.util.Map;

/**
 * 集群时读表索引的加载器:本机建的表读本机的cube,别的从服务器建的表通过ClusterTableIndex去那台读。
 * 表在哪台,主服务器上查自己的登记,从服务器上问主服务器
 */
public class ClusterCubeReadingTableIndexLoader extends CubeReadingTableIndexLoader {

    private static ClusterCubeReadingTableIndexLoader loader = new ClusterCubeReadingTableIndexLoader();
    /**
     * Remote indexes, cached per table key until releaseAll.
     */
    private Map<BITableKey, BITableIndex> remote = new HashMap<BITableKey, BITableIndex>();
    /**
     * Slave-side cache of the master's answers. Only non-null answers are stored, so a table the
     * master does not know is asked about again on each call.
     */
    private Map<BITableKey, String> tableIPs = new HashMap<BITableKey, String>();

    public static ClusterCubeReadingTableIndexLoader getInstance() {
        return loader;
    }

    public synchronized BITableIndex getTableIndex(BITableDefine table) {
        BITableKey key = new BITableKey(table);
        String ip = getTableIP(key);
        // An address equal to this node's self address means the cube is local.
        if (ip == null || ComparatorUtils.equals(ip, BIClusterManager.getInstance().getSelf())) {
            return super.getTableIndex(table);
        }
        BITableIndex index = remote.get(key);
        if (index == null) {
            index = createClusterTableIndex(ip, key);
            remote.put(key, index);
        }
        return index;
    }

    /**
     * Factory that subclasses override to build the remote index differently.
     */
    protected BITableIndex createClusterTableIndex(String ip, BITableKey key) {
        return new ClusterTableIndex(ip, key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink());
    }

    /**
     * 建着这张表的从服务器,不知道时为null
     */
    public synchronized String getTableIP(BITableKey key) {
        BIClusterManager cluster = BIClusterManager.getInstance();
        if (!cluster.useCluster()) {
            return null;
        }
        if (cluster.isMaster()) {
            return BIClusterStatusManager.getInstance().getTableIP(key);
        }
        String ip = tableIPs.get(key);
        if (ip == null) {
            try {
                ip = BIClusterUtils.getTablePathFormMaster(key);
            } catch (ConnectTimeoutException e) {
                // On a slave, a timeout while asking the master becomes an unchecked exception
                // rather than a null result.
                throw new RuntimeException(e);
            }
            if (ip != null) {
                tableIPs.put(key, ip);
            }
        }
        return ip;
    }

    /**
     * Uses the same lock as getTableIndex, so no lookup sees the caches half-cleared.
     */
    public synchronized void releaseAll() {
        super.releaseAll();
        remote.clear();
        tableIPs.clear();
    }
}
