/*
 * Groups the slave-side socket actions under operation code 1. When the class is initialised, each
 * action in the static list is put into the inherited actions table under the command byte it
 * reports. A request carrying that byte then reaches the matching handler. Adding a handler means
 * adding its instance to this list with a distinct command.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAbstractService;
import com.fr.bi.cluster.socket.SocketAction;

public class SocketSlaveService extends SocketAbstractService {
    public static final byte OP = 0x1;
    /**
     * One instance per action serves every request with its command. The handlers shown keep no
     * fields and take all their input from the objects array.
     */
    private static SocketAction[] socketActions = new SocketAction[]{
            new BIChangeSlaveStatusAction(),
            new BIClusterDeleteSlaveTempFolderAction(),
            new BIClusterReleaseAllIndexAction(),
            new BIClusterTestSlaveAction(),
            new BICreateNumberGroupedMapAction(),
            new BIGetFileFromSlaveAction(),
            new BIGetGroupCountFromSlaveAction(),
            new BIGetIndicesFromSlaveAction(),
            new BIGetRowsCountFromSlaveAction(),
            new BIGetRowsFromSlaveAction(),
            new BIGetTableVersionFromSlaveAction(),
            new BIGetValueFromSlaveAction(),
            new BILoadGroupFromSalveAction(),
            new BILoadGroupGviFromSalveAction(),
            new BILoadGroupKeyFromSalveAction(),
            new BILoadGroupSizeFromSalveAction(),
            new BISlaveGenerateBasicLinkAction(),
            new BISlaveGenerateBasicTableAction(),
            new BISlaveGenerateInUseLinkAction(),
            new BISlaveGetTableDataColumnsDuringGCAction(),
            new BISlaveGetTableDataHasNoIndexDuringGCAction(),
            new BISlaveGetTableGeneratedAction(),
            new BISlaveRenameToCurrentDirectAction(),
            new BIGetNumberNullIndexAction(),
            new BIGetFormulaFilterIndexAction()
    };

    static {
        for (int i = 0, length = socketActions.length; i < length; i++) {
            // The key is the action's own getCMD value, so that value must match the command byte
            // the sender uses.
            actions.put(socketActions[i].getCMD(), socketActions[i]);
        }
    }

    @Override
    public byte actionOP() {
        return OP;
    }
}
