/*
 * Slave-side handler that swaps the freshly built cube into place and then reports back to the
 * master. It releases every loader that may hold the cube files, moves the temp directory onto the
 * base path, sets its status to READY on the master, and answers the caller with whether the move
 * worked.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.base.FRContext;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeGeneratingTableIndexLoader;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.CubeGeneratingTableIndexLoader;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 从服务器: [是否检查版本]:生成好的cube换掉本机当前的cube,完成后报给主服务器
 */
public class BISlaveRenameToCurrentDirectAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BISLAVERENAMETOCURRENTDIRECTACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // All three loaders are released before the move, so no open index keeps reading from the
        // directories being replaced.
        CubeIndexLoader.getInstance().releaseAll();
        CubeGeneratingTableIndexLoader.getInstance().releaseAll();
        ClusterCubeGeneratingTableIndexLoader.getInstance().releaseAll();
        String base = CubeUtils.createBasePath();
        Boolean success = Boolean.TRUE;
        // For a base path P, the directory P_temp replaces P.
        try {
            CubeUtils.moveFile(base + "_temp", base);
        } catch (Exception e) {
            // A failed move is logged and reported as FALSE instead of propagating, so the reply
            // and the status report below still happen.
            success = Boolean.FALSE;
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // READY is reported whether or not the move succeeded, and before the caller receives the
        // result.
        BIClusterUtils.tellMasterStatus(BIConstant.CLUSTER.STATUS.READY);
        BIClusterUtils.writeObject(success, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
