/*
 * Implementations pair the byte returned by getCMD with actionCMD, which reads the argument array
 * and writes a reply to oos.
 */
package com.fr.bi.cluster.socket;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 集群端口上的一个命令:按命令字节分派,参数是发来的对象数组,结果写回给对方
 */
public interface SocketAction {

    public void actionCMD(ObjectOutputStream oos, Serializable[] objects);

    public byte getCMD();
}
