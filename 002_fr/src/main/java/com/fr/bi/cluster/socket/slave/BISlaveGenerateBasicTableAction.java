/*
 * Starts a cube build for one table on a new thread and replies TRUE at once, so the reply means
 * the work has started, not that it has finished. The thread creates the table's temp directory
 * and picks the incremental or full cluster loader. It then generates the cube and registers the
 * table with the master only on success. On any failure it deletes the loader's output, logs the
 * error and tells the master. Release and the READY status follow in every case.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.engine.index.loader.ClusterTableDataIncreaseLoader;
import com.fr.bi.cluster.engine.index.loader.ClusterTableDataLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.log.BILogManager;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.File;

/**
 * 从服务器: [是否增量,表,旧版本]:另起线程生成这张表的cube,先回答;生成好的表登记到主服务器,再报空闲
 */
public class BISlaveGenerateBasicTableAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BISLAVEGENERATEBASICTABLEACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // The arguments are unboxed before the thread starts, so the anonymous class can capture
        // them as final locals, and a wrong type fails here, before any reply.
        final boolean incremental = ((Boolean) objects[0]).booleanValue();
        final BITableKey key = (BITableKey) objects[1];
        final int oldVersion = ((Integer) objects[2]).intValue();
        new Thread() {
            public void run() {
                generate(incremental, key, oldVersion);
            }
        }.start();
        // Written right after start(), so the reply can reach the caller before the build makes
        // any progress.
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }

    private static void generate(boolean incremental, BITableKey key, int oldVersion) {
        TableDataLoader loader = null;
        try {
            new File(CubeUtils.createTableTempPath(key)).mkdirs();
            // True selects ClusterTableDataIncreaseLoader and false ClusterTableDataLoader; both
            // receive the same key parts and the old version.
            if (incremental) {
                loader = new ClusterTableDataIncreaseLoader(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink(), oldVersion);
            } else {
                loader = new ClusterTableDataLoader(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink(), oldVersion);
            }
            loader.generateCube();
            BIClusterUtils.registTableToMaster(key);
        } catch (Throwable e) {
            if (loader != null) {
                loader.delete();
            }
            e.printStackTrace();
            BILogManager.getInstance().error_table(key, e.getClass().getName() + ":" + e.getMessage());
            BIClusterUtils.tellMasterMsg("生成：" + key.toString() + " 失败");
        } finally {
            // Release runs after both success and failure, and READY is sent even after a failure,
            // so the master receives the same status report whatever the outcome.
            if (loader != null) {
                loader.release();
            }
            BIClusterUtils.tellMasterStatus(BIConstant.CLUSTER.STATUS.READY);
        }
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
