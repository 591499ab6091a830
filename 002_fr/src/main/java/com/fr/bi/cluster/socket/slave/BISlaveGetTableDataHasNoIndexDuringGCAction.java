/*
 * Slave-side handler that answers with one table's per-column no-index flags, taken from the
 * loader chosen by the caller's generating flag.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeGeneratingTableIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 从服务器: [表,是否生成中]:各列是否没有索引
 */
public class BISlaveGetTableDataHasNoIndexDuringGCAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BISLAVEGETTABLEDATAHASNOINDEXDURINGGCACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // Arguments arrive as [table key, generating flag], matching BIClusterUtils.getHasNoIndex.
        // TRUE selects CubeGeneratingTableIndexLoader and FALSE selects
        // ClusterCubeReadingTableIndexLoader.
        BITableIndex index = (((Boolean) objects[1]).booleanValue() ? CubeGeneratingTableIndexLoader.getInstance() : ClusterCubeReadingTableIndexLoader.getInstance()).getTableIndex((BITableKey) objects[0]);
        BIClusterUtils.writeObject(index.hasNoIndex(), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
