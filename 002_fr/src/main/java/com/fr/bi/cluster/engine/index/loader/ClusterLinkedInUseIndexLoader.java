/*
 * Builds a field's index along a relation path exactly as LinkedInUseIndexLoader does, except that
 * the table-index loader it obtains is the shared cluster generating-table loader.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.cube.engine.index.loader.CubeTILoader;
import com.fr.bi.cube.engine.index.loader.LinkedInUseIndexLoader;
import com.fr.bi.cube.engine.store.ColumnFieldKey;

/**
 * 从服务器上建一个字段沿关联路径的索引,路径上别的从服务器的表去那台读
 */
public class ClusterLinkedInUseIndexLoader extends LinkedInUseIndexLoader {

    public ClusterLinkedInUseIndexLoader(ColumnFieldKey cfk, boolean forceGenerate) {
        super(cfk, forceGenerate);
    }

    /**
     * Returns the singleton every time, so all instances of this class share one cluster loader.
     */
    protected CubeTILoader getLoader() {
        return ClusterCubeGeneratingTableIndexLoader.getInstance();
    }
}
