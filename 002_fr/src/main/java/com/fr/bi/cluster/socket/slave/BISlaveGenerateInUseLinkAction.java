/*
 * Slave-side handler that builds the linked in-use index for a set of column field keys and
 * replies only after that work returns. It makes one ClusterLinkedInUseIndexLoader per key, all
 * sharing the force flag, and hands the whole list to CubeUtils.invokeCubeThreads. The master's
 * tellSlaveToGenereateInUseLink sends the arguments in the order [keys, force].
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.base.FRContext;
import com.fr.bi.cluster.engine.index.loader.ClusterLinkedInUseIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 从服务器: [字段的集合,是否强制]:这些字段沿关联路径的索引,建完才回答
 */
public class BISlaveGenerateInUseLinkAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BISLAVEGENERATEINUSELINKACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        HashSet<ColumnFieldKey> keys = (HashSet<ColumnFieldKey>) objects[0];
        boolean force = ((Boolean) objects[1]).booleanValue();
        List<ClusterLinkedInUseIndexLoader> loaders = new ArrayList<ClusterLinkedInUseIndexLoader>();
        // An empty key set gives an empty loader list, and the reply is still TRUE.
        for (ColumnFieldKey key : keys) {
            loaders.add(new ClusterLinkedInUseIndexLoader(key, force));
        }
        try {
            CubeUtils.invokeCubeThreads(loaders);
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
