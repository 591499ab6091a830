/*
 * Returns the key of the group at a position, using BILoadGroupGviFromSalveAction.entryAt so that
 * the same arguments select the same entry as the value command.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * 从服务器: [表,是否生成中,关联路径,列,第几个]:这个分组的值
 */
public class BILoadGroupKeyFromSalveAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BILOADGROUPKEYFROMSALVEACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        Map.Entry entry = BILoadGroupGviFromSalveAction.entryAt(objects);
        // When no entry exists at that position, the reply is null.
        BIClusterUtils.writeObject(entry == null ? null : entry.getKey(), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
