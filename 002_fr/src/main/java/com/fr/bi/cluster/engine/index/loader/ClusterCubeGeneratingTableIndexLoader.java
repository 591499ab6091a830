/*
 * Variant of the reading loader used while relations are built on a slave. A local table is read
 * from its temporary build directory when that directory has main.fcube, and otherwise is loaded
 * as the parent loader does. Tables on other slaves get a ClusterTableIndex created with the flag
 * set to true.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.File;

/**
 * 从服务器建关联时读表索引:本机的表先读正在生成的cube,别的从服务器的表去那台读它正在生成的cube
 */
public class ClusterCubeGeneratingTableIndexLoader extends ClusterCubeReadingTableIndexLoader {

    private static ClusterCubeGeneratingTableIndexLoader loader = new ClusterCubeGeneratingTableIndexLoader();

    public static ClusterCubeGeneratingTableIndexLoader getInstance() {
        return loader;
    }

    protected TableIndex createTableIndex(BITableKey key) {
        String temp = CubeUtils.createTableTempPath(key);
        // Without main.fcube in the temporary path, the parent's normal index creation is used.
        if (!new File(temp, "main.fcube").exists()) {
            return super.createTableIndex(key);
        }
        return new TableIndex(temp, key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink());
    }

    protected BITableIndex createClusterTableIndex(String ip, BITableKey key) {
        return new ClusterTableIndex(true, ip, key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink());
    }
}
