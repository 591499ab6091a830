/*
 * Table source used on a slave that fetches its connection, server table data and field relations
 * from the master through BIClusterUtils instead of local configuration. Each method logs a
 * connection timeout as an error and returns an empty result instead: null for the connection, the
 * server table data and the union relation, and an empty array for the group and formula
 * relations. The group and formula methods therefore never return null.
 */
package com.fr.bi.cluster.data;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.tabledatapackage.BITableDataSource;
import com.fr.data.impl.Connection;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 从服务器上的表:数据连接,服务器数据集和字段关系都用主服务器上的
 */
public class BIClusterTableDataSource extends BITableDataSource {

    private static final long serialVersionUID = -5203745126384729101L;

    public BIClusterTableDataSource(String dbName, String schemaName, String tableName, String dbLink) {
        super(dbName, schemaName, tableName, dbLink);
    }

    public Connection getConnection() {
        try {
            // The connection is looked up on the master by this table's database name.
            return BIClusterUtils.getConnection(getDbName());
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
            return null;
        }
    }

    public TableData gerServerTableData() {
        try {
            // The server dataset is looked up by this table's table name.
            return BIClusterUtils.getServerTableData(getTableName());
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
            return null;
        }
    }

    public BIFieldGroupRelation[] getFieldGroupRelation() {
        try {
            BIFieldGroupRelation[] relations = BIClusterUtils.getFieldGroupRelation(createKey());
            // A null reply becomes an empty array, so callers can loop over the result without a
            // null check.
            return relations == null ? new BIFieldGroupRelation[0] : relations;
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
            return new BIFieldGroupRelation[0];
        }
    }

    public BIFieldFormulaRelation[] getFieldFormulaRelation() {
        try {
            BIFieldFormulaRelation[] relations = BIClusterUtils.getFieldFormulaRelation(createKey());
            // Same null-to-empty handling as the group relations.
            return relations == null ? new BIFieldFormulaRelation[0] : relations;
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
            return new BIFieldFormulaRelation[0];
        }
    }

    public BIFieldUnionRelation getFieldUnionRelation() {
        try {
            // Unlike the array methods, a null reply is passed through, and a timeout also gives
            // null, so callers must handle null.
            return BIClusterUtils.getFieldUnionRelation(createKey());
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
            return null;
        }
    }
}
