/*
 * Reports which slave holds a table by asking BIClusterStatusManager for the IP it returns for
 * that table key.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 主服务器:建着这张表的从服务器
 */
public class BIClusterGetTableSlaveAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETTABLESLAVEACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // BIClusterRegistTableAction updates this same status manager instance through
        // registTable, passing a table key and a string.
        BIClusterUtils.writeObject(BIClusterStatusManager.getInstance().getTableIP((BITableKey) objects[0]), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
