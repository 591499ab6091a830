/*
 * Looks up the parent-child relation fields of one table in the master's connection configuration
 * and writes them back to the asking slave.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 主服务器:这张表的父子关系字段
 */
public class BIClusterGetUnionRelationAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETUNIONRELATIONACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // objects[0] must be a BITableKey; its database, schema, table name and link are passed
        // separately to address the table in the field relation store.
        BITableKey key = (BITableKey) objects[0];
        BIClusterUtils.writeObject(BIConnectionManager.getInstance().getFieldRelation().getFieldUnionRelation(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink()), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
