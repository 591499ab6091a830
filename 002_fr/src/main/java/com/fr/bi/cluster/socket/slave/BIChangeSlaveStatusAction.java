/*
 * Sets the local CubeIndexLoader status byte at the master's request, then acknowledges.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 从服务器: [状态]:本机索引的状态,0未读,1停止分析,2可以分析
 */
public class BIChangeSlaveStatusAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICHANGESLAVESTATUSACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // objects[0] must be a boxed Byte; its value goes to setStatus as it is, with no range
        // check here.
        CubeIndexLoader.getInstance().setStatus(((Byte) objects[0]).byteValue());
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
