/*
 * Handles command 36 for the cube table index named by the key in slot 0. It asks for the
 * null-value index of the column in slot 1, reached through the relation path in slot 2, and
 * writes that result back.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BIGetNumberNullIndexAction implements SocketAction {
    public static final byte CMD = 36;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        BITableKey key = (BITableKey) objects[0];
        BITableIndex index = ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(key);
        // The slot holds a boxed Integer, and the cast unboxes it, so any other type raises
        // ClassCastException.
        int tableIndex = (int) objects[1];
        BITableRelation[] path = (BITableRelation[]) objects[2];
        BIClusterUtils.writeObject(index.getNumberNullIndex(path, tableIndex), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
