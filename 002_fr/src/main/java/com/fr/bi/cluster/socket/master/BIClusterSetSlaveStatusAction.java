/*
 * Stores a status byte reported by a slave in BIClusterStatusManager, then acknowledges.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 主服务器:从服务器报来的状态
 */
public class BIClusterSetSlaveStatusAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERSETSLAVESTATUSACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // objects[0] must be a String and objects[1] a boxed Byte, which is unboxed before
        // registSlaveStatue; an Integer sent there fails the cast.
        BIClusterStatusManager.getInstance().registSlaveStatue((String) objects[0], ((Byte) objects[1]).byteValue());
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
