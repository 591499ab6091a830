/*
 * Collects every relation that BIConnectionManager iterates for one table key and sends them to
 * the slave together as a single list.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 主服务器:以这张表为主键表的关联
 */
public class BIClusterGetImportConnectionAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETIMPORTCONNNECTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // The iterator is drained into an ArrayList because the list is Serializable while a
        // general Iterator is not; an iterator with no elements gives an empty list, not null.
        ArrayList<BITableRelation> relations = new ArrayList<BITableRelation>();
        Iterator<BITableRelation> it = BIConnectionManager.getInstance().getImportConnectionIterator((BITableKey) objects[0]);
        while (it.hasNext()) {
            relations.add(it.next());
        }
        BIClusterUtils.writeObject(relations, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
