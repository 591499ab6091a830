/*
 * Computes one aggregate on the slave. The table index from the key in slot 0 applies the
 * operation chosen by the type byte in slot 1. It works on the rows of the group value index in
 * slot 2, over the column in slot 3, and returns a single value.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BIGetValueFromSlaveAction implements SocketAction {
    public static final byte CMD = 23;
    /**
     * These are the type codes the sender places in slot 1. COUNT maps to a distinct count, not a
     * row count.
     */
    public static final byte SUMARY = 0;
    public static final byte MAX = 1;
    public static final byte MIN = 2;
    public static final byte COUNT = 3;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        BITableKey key = (BITableKey) objects[0];
        BITableIndex index = ClusterCubeReadingTableIndexLoader.getInstance().getTableIndex(key);
        // The slot must hold a Byte, because an Integer would fail this cast.
        byte type = (byte) objects[1];
        GroupValueIndex gvi = (GroupValueIndex) objects[2];
        int tableIndex = (int) objects[3];
        // A type byte outside 0–3 matches no case, so nothing is written back for that request.
        switch (type) {
            case SUMARY:
                BIClusterUtils.writeObject(index.getSUMValue(gvi, tableIndex), oos);
                break;
            case MAX:
                BIClusterUtils.writeObject(index.getMAXValue(gvi, tableIndex), oos);
                break;
            case MIN:
                BIClusterUtils.writeObject(index.getMINValue(gvi, tableIndex), oos);
                break;
            case COUNT:
                BIClusterUtils.writeObject(index.getDistinctCountValue(gvi, tableIndex), oos);
                break;
        }

    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
