/*
 * Liveness check: answers with Boolean.TRUE and changes no state.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 从服务器: 在线
 */
public class BIClusterTestSlaveAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERTESTSLAVEACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // Any reply at all is the signal, because the value is constant; no argument is read.
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
