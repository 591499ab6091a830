/*
 * Deletes this slave's temporary cube directory on request, then acknowledges.
 */
package com.fr.bi.cluster.socket.slave;

import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.data.BIConstant;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.File;

/**
 * 从服务器: 删掉本机正在生成的cube(cubes_temp)
 */
public class BIClusterDeleteSlaveTempFolderAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERDELETESLAVETEMPFOLDERACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // The path is the base cube path with _temp appended, so a base ending in cubes becomes
        // cubes_temp; the acknowledgement follows whatever deleteFolder did.
        CubeUtils.deleteFolder(new File(CubeUtils.createBasePath() + "_temp"));
        BIClusterUtils.writeObject(Boolean.TRUE, oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
