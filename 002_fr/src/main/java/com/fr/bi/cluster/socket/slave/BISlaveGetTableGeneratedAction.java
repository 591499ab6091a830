/*
 * Slave-side handler that tells the master whether this node's cube for one table passes the local
 * version check. The answer comes from SingleCubeManager.checkVersion in cluster mode.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.SingleCubeManager;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 从服务器: [表]:本机这张表的cube是否还能用(版本和列都对)
 */
public class BISlaveGetTableGeneratedAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BISLAVEGETTABLEGENERATEDACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        BITableKey key = (BITableKey) objects[0];
        // The table path is built from the same four key parts that checkVersion receives next.
        String path = CubeUtils.createTablePath(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink());
        // The first argument true selects the cluster form of the check. The boolean result is
        // boxed, so the master's isTableGenerated can compare the reply with Boolean.TRUE.
        BIClusterUtils.writeObject(Boolean.valueOf(SingleCubeManager.getInstance().checkVersion(true, path, key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink())), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
