/*
 * Answers whether a column is a foreign key in the master's relation configuration, so the
 * decision comes from the master's settings.
 */
package com.fr.bi.cluster.socket.master;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.cluster.socket.SocketAction;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;

import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 主服务器:这个字段是关联的外键
 */
public class BIClusterGetIsForeignKeyFromMasterAction implements SocketAction {
    public static final byte CMD = BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETISFOREIGNKEYFROMMASTERACTION;

    @Override
    public void actionCMD(ObjectOutputStream oos, Serializable[] objects) {
        // objects[0] must be a BIDataColumn; its database, schema, table, link and field name go
        // separately to the check, and the boolean is boxed for the stream.
        BIDataColumn column = (BIDataColumn) objects[0];
        BIClusterUtils.writeObject(Boolean.valueOf(BIConnectionManager.getInstance().isForeignKey(column.getDbName(), column.getSchema(), column.getTableName(), column.getDBLink(), column.getFieldName())), oos);
    }

    @Override
    public byte getCMD() {
        return CMD;
    }
}
