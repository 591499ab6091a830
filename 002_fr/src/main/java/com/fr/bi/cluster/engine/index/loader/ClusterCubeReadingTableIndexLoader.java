package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.cube.engine.index.loader.CubeReadingTableIndexLoader;

/**
 * 集群时读表索引的加载器;主服务器上的魔方文件同本机一样读,各表的索引单独缓存
 */
public class ClusterCubeReadingTableIndexLoader extends CubeReadingTableIndexLoader {

    private static ClusterCubeReadingTableIndexLoader loader = new ClusterCubeReadingTableIndexLoader();

    public static ClusterCubeReadingTableIndexLoader getInstance() {
        return loader;
    }
}
