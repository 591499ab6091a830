package com.fr.bi.cluster.data;

import com.fr.bi.data.tabledatapackage.BITableDataSource;

/**
 * 集群时的表:表结构照样从它的连接取
 */
public class BIClusterTableDataSource extends BITableDataSource {

    private static final long serialVersionUID = -5203745126384729101L;

    public BIClusterTableDataSource(String dbName, String schemaName, String tableName, String dbLink) {
        super(dbName, schemaName, tableName, dbLink);
    }
}
