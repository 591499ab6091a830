/*
 * Looks up a column's group collection along a relation path on this slave and returns how many
 * groups it holds.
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

/**
 * 从服务器: [表,是否生成中,关联路径,列]:分组的个数
 */
public class BILoadGroupSizeFromSalveAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BILOADGROUPSIZEFROMSALVEACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // True in objects[1] reads from CubeGeneratingTableIndexLoader, for a table still being
        // generated; false reads from ClusterCubeReadingTableIndexLoader. objects[0] is the table
        // key.
        BITableIndex index = (((Boolean) objects[1]).booleanValue() ? CubeGeneratingTableIndexLoader.getInstance() : ClusterCubeReadingTableIndexLoader.getInstance()).getTableIndex((BITableKey) objects[0]);
        // objects[2] must be a BITableRelation array and objects[3] the column as an Integer; the
        // result is cast to CubeCollectionGetter to reach size().
        CubeCollectionGetter group = (CubeCollectionGetter) index.loadGroup((BITableRelation[]) objects[2], ((Integer) objects[3]).intValue());
        // When loadGroup returns null, the reply is 0 instead of an error; otherwise it is the
        // getter's size, boxed as an Integer.
        BIClusterUtils.writeObject(Integer.valueOf(group == null ? 0 : group.size()), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
