/*
 * Prints a message sent by a slave on the master's console and acknowledges it.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 主服务器:从服务器发来的消息,打出来
 */
public class BIClusterReceiveSlaveMsgAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERRECEIVESLAVEMSGACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // At least two arguments are expected; each is turned into text by string concatenation,
        // so a null prints as null.
        System.out.println(objects[0] + ": " + objects[1]);
        // The reply carries no data; it is only an acknowledgement.
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
