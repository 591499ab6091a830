/*
 * Records on the master, through BIClusterStatusManager, the string sent with a table key, then
 * acknowledges the request.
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
 * 主服务器:记下这张表的cube建在哪台从服务器上
 */
public class BIClusterRegistTableAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERREGISTTABLEACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // objects[0] must be the BITableKey and objects[1] a String; BIClusterGetTableSlaveAction
        // later reads the same manager through getTableIP.
        BIClusterStatusManager.getInstance().registTable((BITableKey) objects[0], (String) objects[1]);
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
