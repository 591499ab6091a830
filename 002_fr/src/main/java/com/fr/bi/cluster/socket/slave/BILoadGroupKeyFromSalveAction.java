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
 * 从服务器: [表,是否生成中,关联路径,列,第几个]:这个分组的值
 */
public class BILoadGroupKeyFromSalveAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BILOADGROUPKEYFROMSALVEACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        BITableIndex index = (((Boolean) objects[1]).booleanValue() ? CubeGeneratingTableIndexLoader.getInstance() : ClusterCubeReadingTableIndexLoader.getInstance()).getTableIndex((BITableKey) objects[0]);
        CubeCollectionGetter group = (CubeCollectionGetter) index.loadGroup((BITableRelation[]) objects[2], ((Integer) objects[3]).intValue());
        int position = ((Integer) objects[4]).intValue();
        Object value = null;
        Iterator it = group.entrySet().iterator();
        for (int i = 0; it.hasNext(); i++) {
            Map.Entry entry = (Map.Entry) it.next();
            if (i == position) {
                value = entry.getKey();
                break;
            }
        }
        BIClusterUtils.writeObject(value, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
