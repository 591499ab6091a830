/*
 * Tells a slave whether CubeUtils on the master reports the given table key as contained,
 * answering with a boxed Boolean.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 主服务器:这张表在生成中的业务包里
 */
public class BIClusterGetIsContainsTableAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETISCONTAINSTABLEACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // Boxing turns the primitive result into an object, so it can travel on the object stream
        // like every other reply.
        BIClusterUtils.writeObject(Boolean.valueOf(CubeUtils.containsTable((BITableKey) objects[0])), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
