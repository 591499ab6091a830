/*
 * Frees the table indexes held by three loaders on this slave, then acknowledges.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.engine.index.loader.ClusterCubeGeneratingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.CubeGeneratingTableIndexLoader;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 从服务器: 放掉本机读着的所有表索引
 */
public class BIClusterReleaseAllIndexAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERRELEASEALLINDEXACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // The loaders are released one after another: CubeIndexLoader, then
        // CubeGeneratingTableIndexLoader, then the cluster generating loader. The reply is written
        // only after the last call returns, so an exception in any of them prevents the reply.
        CubeIndexLoader.getInstance().releaseAll();
        CubeGeneratingTableIndexLoader.getInstance().releaseAll();
        ClusterCubeGeneratingTableIndexLoader.getInstance().releaseAll();
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
