/*
 * Groups the commands the master answers under operation byte 0x0 and puts each one into the
 * inherited actions collection, keyed by its command byte, when the class loads.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.cluster.socket.SocketAbstractService;
import com.fr.bi.cluster.socket.SocketAction;

/**
 * 主服务器的命令(OP 0x0):从服务器问配置,报告建好的表和自己的状态
 */
public class SocketMasterService extends SocketAbstractService {
    public static final byte OP = 0x0;

    /**
     * A new master command must be added to this array; it becomes dispatchable only after the
     * static block registers it.
     */
    private static SocketAction[] socketActions = new SocketAction[]{
            new BIClusterGetConnectionAction(),
            new BIClusterGetFormulaRelationAction(),
            new BIClusterGetGroupRelationAction(),
            new BIClusterGetImportConnectionAction(),
            new BIClusterGetIsContainsTableAction(),
            new BIClusterGetIsForeignKeyFromMasterAction(),
            new BIClusterGetIsPrimayKeyFromMasterAction(),
            new BIClusterGetTableDataAction(),
            new BIClusterGetTableSlaveAction(),
            new BIClusterGetUnionRelationAction(),
            new BIClusterReceiveSlaveMsgAction(),
            new BIClusterRegistTableAction(),
            new BIClusterSetSlaveStatusAction()
    };

    static {
        for (int i = 0, length = socketActions.length; i < length; i++) {
            // Each action is keyed by its own getCMD byte, so dispatch depends on that byte, not
            // on the action's position in the array.
            actions.put(socketActions[i].getCMD(), socketActions[i]);
        }
    }

    @Override
    public byte actionOP() {
        return OP;
    }
}
