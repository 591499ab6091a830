/*
 * Answers a slave's request for a server data set by looking it up by name in the master's
 * DatasourceManager and serializing it back.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.BIConstant;
import com.fr.file.DatasourceManager;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 主服务器:主服务器上这个名字的服务器数据集
 */
public class BIClusterGetTableDataAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETTABLEDATAACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // objects[0] must be the data set name as a String; any other type fails the cast before a
        // reply is written.
        BIClusterUtils.writeObject(DatasourceManager.getInstance().getTableData((String) objects[0]), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
