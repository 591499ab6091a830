/*
 * Returns the value, meaning the rows, of the group at a given position in a column's group
 * collection on this slave. The positional lookup is in entryAt, which
 * BILoadGroupKeyFromSalveAction also calls to get the key for the same arguments, so both commands
 * count entries in the same way.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeGeneratingTableIndexLoader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * 从服务器: [表,是否生成中,关联路径,列,第几个]:这个分组的行
 */
public class BILoadGroupGviFromSalveAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BILOADGROUPGVIFROMSALVEACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        Map.Entry entry = entryAt(objects);
        // When entryAt finds no entry, null is sent as the reply instead of an error.
        BIClusterUtils.writeObject(entry == null ? null : entry.getValue(), oos);
    }

    /**
     * [表,是否生成中,关联路径,列,第几个]:这个分组,没有时为null
     */
    static Map.Entry entryAt(Serializable[] objects) {
        // The loader is chosen from objects[1] as in the other slave reads: true means the
        // generating loader, false the cluster reading loader.
        BITableIndex index = (((Boolean) objects[1]).booleanValue() ? CubeGeneratingTableIndexLoader.getInstance() : ClusterCubeReadingTableIndexLoader.getInstance()).getTableIndex((BITableKey) objects[0]);
        // The group must be a CubeCollectionGetter, because the lookup relies on its entrySet.
        CubeCollectionGetter group = (CubeCollectionGetter) index.loadGroup((BITableRelation[]) objects[2], ((Integer) objects[3]).intValue());
        int position = ((Integer) objects[4]).intValue();
        // Walks the entries, counting from 0, until the count equals position, so the cost grows
        // with position; for example, position 2 returns the third entry in entrySet's iteration
        // order.
        Iterator it = group.entrySet().iterator();
        for (int i = 0; it.hasNext(); i++) {
            Map.Entry entry = (Map.Entry) it.next();
            if (i == position) {
                return entry;
            }
        }
        // Reached when position is negative or not less than the number of entries.
        return null;
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
