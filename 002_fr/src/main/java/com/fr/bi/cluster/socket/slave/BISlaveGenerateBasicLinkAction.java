/*
 * Builds basic link indexes for a set of tables on this slave, one ClusterLinkedBasicIndexLoader
 * per key, run together through CubeUtils.invokeCubeThreads. It then reports READY to the master
 * and replies TRUE, so the reply is written only after the build call has returned and the status
 * has been sent.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.base.FRContext;
import com.fr.bi.cluster.engine.index.loader.ClusterLinkedBasicIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 从服务器: [表的集合,是否强制]:本机这些表的基础关联索引,建完报给主服务器后回答
 */
public class BISlaveGenerateBasicLinkAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BISLAVEGENERATEBASICLINKACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // objects[0] must be a HashSet; the element type is not checked at runtime, so a wrong
        // element only fails inside the loop.
        HashSet<BITableKey> keys = (HashSet<BITableKey>) objects[0];
        boolean force = ((Boolean) objects[1]).booleanValue();
        List<ClusterLinkedBasicIndexLoader> loaders = new ArrayList<ClusterLinkedBasicIndexLoader>();
        // An empty set creates no loaders but still leads to the READY report and the
        // acknowledgement.
        for (BITableKey key : keys) {
            loaders.add(new ClusterLinkedBasicIndexLoader(key, force));
        }
        try {
            CubeUtils.invokeCubeThreads(loaders);
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        BIClusterUtils.tellMasterStatus(BIConstant.CLUSTER.STATUS.READY);
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
