/*
 * Runs the inherited table-to-cube generation with three changes: a cluster table data source, a
 * start message that is also sent to the master, and key checks that ask the master through
 * BIClusterUtils.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.cluster.data.BIClusterTableDataSource;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.loader.TableDataLoader;
import com.fr.bi.data.BIDataColumn;

/**
 * 从服务器上整个生成一张表:连接和字段关系从主服务器取,进度报给主服务器,主键外键问主服务器
 */
public class ClusterTableDataLoader extends TableDataLoader {

    public ClusterTableDataLoader(String dbName, String schema, String tableName, String dbLink, int oldTableVersion) {
        super(dbName, schema, tableName, dbLink, oldTableVersion);
        // Assigned after super(...) returns, so from here on td is a cluster data source built
        // from the same four table coordinates.
        td = new BIClusterTableDataSource(dbName, schema, tableName, dbLink);
    }

    @Override
    protected void writeStartLog() {
        String msg = "开始生成表：" + td.toString() + " Cube文件：";
        System.out.println(msg);
        // The same text is printed on this machine and forwarded, so progress is visible on both
        // sides.
        BIClusterUtils.tellMasterMsg(msg);
    }

    @Override
    protected boolean isPrimayKey(BIDataColumn column) {
        return BIClusterUtils.isPrimayKey(column);
    }

    @Override
    protected boolean isForeignKey(BIDataColumn column) {
        return BIClusterUtils.isForeignKey(column);
    }
}
