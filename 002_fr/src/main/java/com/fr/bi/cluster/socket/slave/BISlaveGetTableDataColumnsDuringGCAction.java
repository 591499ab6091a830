/*
 * Slave-side handler that answers with the column descriptors of one table, taken from whichever
 * index loader the caller's flag picks.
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
 * 从服务器: [表,是否生成中]:表的列
 */
public class BISlaveGetTableDataColumnsDuringGCAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BISLAVEGETTABLEDATACOLUMNSDURINGGCACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // objects[0] is the table key and objects[1] the generating flag, the order that
        // BIClusterUtils.getTableDataColumns sends. TRUE reads through
        // CubeGeneratingTableIndexLoader and FALSE through ClusterCubeReadingTableIndexLoader.
        BITableIndex index = (((Boolean) objects[1]).booleanValue() ? CubeGeneratingTableIndexLoader.getInstance() : ClusterCubeReadingTableIndexLoader.getInstance()).getTableIndex((BITableKey) objects[0]);
        BIClusterUtils.writeObject(index.getColumn(), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
