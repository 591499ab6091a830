/*
 * Client side of the cluster socket protocol: every request goes through send, which opens a
 * BISocketClient, writes a command byte with a Serializable[] of arguments, and then reads one
 * reply. Requests to slaves use SocketSlaveService.OP and a given IP; requests to the master use
 * SocketMasterService.OP and the master address from BIClusterManager. Any connection failure
 * surfaces as ConnectTimeoutException. testSlaves, tellslaveTODO, tellAllSlavesTODO and
 * tellBusySlave record an unreachable slave as OFFLINE in BIClusterStatusManager, and
 * tellAllSlavesTODO then skips it. writeObject is the reply path used by the socket actions on the
 * receiving side.
 */
package com.fr.bi.cluster.utils;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.socket.BISocketClient;
import com.fr.bi.cluster.socket.master.SocketMasterService;
import com.fr.bi.cluster.socket.slave.SocketSlaveService;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.group.NumberGroup;
import com.fr.bi.report.data.target.filter.FormulaFilter;
import com.fr.data.impl.Connection;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 集群的各个命令:主服务器叫从服务器做事或取数,从服务器问主服务器配置或报告自己。每个方法一次连接。
 * 连不上对方时抛ConnectTimeoutException
 */
public class BIClusterUtils {

    private BIClusterUtils() {
    }

    /**
     * Returns the client after writing the arguments, so the caller reads the reply from the same
     * connection. Both IOException and RuntimeException become ConnectTimeoutException, so callers
     * handle a single exception type for any connection failure.
     */
    private static BISocketClient send(byte op, byte cmd, String ip, Serializable[] params) throws ConnectTimeoutException {
        try {
            BISocketClient client = new BISocketClient(op, cmd, ip);
            client.setParams(params);
            client.writeObject();
            return client;
        } catch (IOException e) {
            // Only this branch keeps the underlying message; the RuntimeException branch reports
            // the address alone.
            throw new ConnectTimeoutException("Connect to server " + ip + " failed: " + e.getMessage());
        } catch (RuntimeException e) {
            // 连不上时客户端没有socket
            throw new ConnectTimeoutException("Connect to server " + ip + " failed");
        }
    }

    private static Object askSlave(String ip, byte cmd, Serializable[] params) throws ConnectTimeoutException {
        // The order of params must match the indexes the slave action reads. For example, the
        // column query sends [key, isGenerating], which the slave reads as objects[0] and
        // objects[1].
        return send(SocketSlaveService.OP, cmd, ip, params).getReturnObject();
    }

    private static Object askMaster(byte cmd, Serializable[] params) throws ConnectTimeoutException {
        return send(SocketMasterService.OP, cmd, BIClusterManager.getInstance().getMaster(), params).getReturnObject();
    }

    /**
     * 回复一个对象,null写成约定的字符串
     */
    public static void writeObject(Object obj, ObjectOutputStream oos) {
        try {
            // A null reply is replaced by the NULLOBJECT constant, so the peer is always sent an
            // object; flush pushes it out at once.
            oos.writeObject(obj == null ? BIConstant.CLUSTER.TRANS.NULLOBJECT : obj);
            oos.flush();
        } catch (IOException e) {
            // A write failure is only logged, so the handler returns normally even though the peer
            // got no reply.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    // ---------- 主服务器叫从服务器 ----------

    /**
     * 逐台问一下,答了的在线,连不上的不在线
     */
    public static void testSlaves() {
        Iterator<String> it = BIClusterManager.getInstance().slaveListIterator();
        while (it.hasNext()) {
            String ip = it.next();
            try {
                // Only a reply equal to Boolean.TRUE counts as online; any other reply marks the
                // slave OFFLINE, just as a failed connection does.
                boolean online = Boolean.TRUE.equals(askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BICLUSTERTESTSLAVEACTION, new Serializable[0]));
                BIClusterStatusManager.getInstance().registSlaveStatue(ip, online ? BIConstant.CLUSTER.STATUS.ONLINE : BIConstant.CLUSTER.STATUS.OFFLINE);
            } catch (ConnectTimeoutException e) {
                // Only the message is logged here, without the stack trace.
                FRContext.getLogger().error(e.getMessage());
                BIClusterStatusManager.getInstance().registSlaveStatue(ip, BIConstant.CLUSTER.STATUS.OFFLINE);
            }
        }
    }

    /**
     * 连不上的从服务器记为不在线,不再等它
     */
    public static Object tellslaveTODO(String ip, byte cmd, Serializable[] params) throws ConnectTimeoutException, Exception {
        try {
            return askSlave(ip, cmd, params);
        } catch (ConnectTimeoutException e) {
            // The slave is marked OFFLINE and the exception is rethrown, unlike tellBusySlave, so
            // the caller still learns that the command did not run.
            BIClusterStatusManager.getInstance().registSlaveStatue(ip, BIConstant.CLUSTER.STATUS.OFFLINE);
            throw e;
        }
    }

    /**
     * 叫每台在线的从服务器做同一件事,连不上的记为不在线
     */
    public static void tellAllSlavesTODO(byte cmd) {
        // An empty argument array is sent, so a slave action run through this overload must not
        // read objects[0].
        tellAllSlavesTODO(cmd, new Serializable[0]);
    }

    private static void tellAllSlavesTODO(byte cmd, Serializable[] params) {
        Iterator<String> it = BIClusterManager.getInstance().slaveListIterator();
        while (it.hasNext()) {
            String ip = it.next();
            // Slaves already marked OFFLINE are skipped without connecting, so a slave stays
            // unused until its status is set again, for example by testSlaves.
            if (BIClusterStatusManager.getInstance().getSlaveStatue(ip) == BIConstant.CLUSTER.STATUS.OFFLINE) {
                continue;
            }
            try {
                // The reply is read but ignored.
                askSlave(ip, cmd, params);
            } catch (ConnectTimeoutException e) {
                FRContext.getLogger().error(e.getMessage());
                BIClusterStatusManager.getInstance().registSlaveStatue(ip, BIConstant.CLUSTER.STATUS.OFFLINE);
            }
        }
    }

    /**
     * 从服务器的索引状态:0未读,1停止分析,2可以分析
     */
    public static void changeAllSlaveStatus(byte status) {
        // The status travels boxed as a Byte in objects[0].
        tellAllSlavesTODO(BIConstant.CLUSTER.ACTIONLIST.BICHANGESLAVESTATUSACTION, new Serializable[]{Byte.valueOf(status)});
    }

    /**
     * Sends the arguments in the order [incremental, key, oldVersion].
     */
    public static void tellSlaveToGenerateBasicTable(boolean incremental, String ip, BITableKey key, int oldVersion) {
        // The status is set before the request, so it already reads GENERATINGTABLE while the
        // slave works. On a connection failure, tellBusySlave overwrites it with OFFLINE.
        BIClusterStatusManager.getInstance().registSlaveStatue(ip, BIConstant.CLUSTER.STATUS.GENERATINGTABLE);
        tellBusySlave(ip, BIConstant.CLUSTER.ACTIONLIST.BISLAVEGENERATEBASICTABLEACTION, new Serializable[]{Boolean.valueOf(incremental), key, Integer.valueOf(oldVersion)});
    }

    public static void tellSlaveToGenerateBasicLink(String ip, HashSet<BITableKey> keys, boolean force) {
        // Same pattern as the basic-table request, but with the GENERATIONRELATION status and the
        // arguments [keys, force].
        BIClusterStatusManager.getInstance().registSlaveStatue(ip, BIConstant.CLUSTER.STATUS.GENERATIONRELATION);
        tellBusySlave(ip, BIConstant.CLUSTER.ACTIONLIST.BISLAVEGENERATEBASICLINKACTION, new Serializable[]{keys, Boolean.valueOf(force)});
    }

    /**
     * 从服务器建完才回答
     */
    public static void tellSlaveToGenereateInUseLink(HashSet<ColumnFieldKey> keys, String ip, boolean force) {
        // Unlike the two generate requests above, this one leaves the slave's recorded status
        // unchanged.
        tellBusySlave(ip, BIConstant.CLUSTER.ACTIONLIST.BISLAVEGENERATEINUSELINKACTION, new Serializable[]{keys, Boolean.valueOf(force)});
    }

    /**
     * Shared by the generate requests: the reply is ignored, and a connection failure is logged
     * and marks the slave OFFLINE but is never thrown to the caller.
     */
    private static void tellBusySlave(String ip, byte cmd, Serializable[] params) {
        try {
            askSlave(ip, cmd, params);
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
            BIClusterStatusManager.getInstance().registSlaveStatue(ip, BIConstant.CLUSTER.STATUS.OFFLINE);
        }
    }

    /**
     * 从服务器上这张表的cube是否还能用;没有从服务器时为false
     */
    public static boolean isTableGenerated(String ip, String dbName, String schema, String tableName, String dbLink) {
        // A null IP answers false without opening a connection.
        if (ip == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BISLAVEGETTABLEGENERATEDACTION,
                    new Serializable[]{new BITableKey(dbName, schema, tableName, dbLink)}));
        } catch (ConnectTimeoutException e) {
            return false;
        }
    }

    public static int getTableVersionFromSalve(boolean isGenerating, String ip, BITableKey key) throws ConnectTimeoutException, Exception {
        Object version = askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BIGETTABLEVERSIONFROMSLAVEACTION, new Serializable[]{key, Boolean.valueOf(isGenerating)});
        // A null reply becomes version 0; any other reply must be an Integer, or the cast throws.
        return version == null ? 0 : ((Integer) version).intValue();
    }

    /**
     * The slave reads the arguments as [key, isGenerating, row, columns].
     */
    public static Object[] getRowsFromSlave(boolean isGenerating, String ip, BITableKey key, int row, int[] columns) throws ConnectTimeoutException {
        return (Object[]) askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BIGETROWSFROMSLAVEACTION, new Serializable[]{key, Boolean.valueOf(isGenerating), Integer.valueOf(row), columns});
    }

    public static GroupValueIndex[] getIndicesfromSlave(boolean isGenerating, String ip, BITableKey key, BITableRelation[] relations, int col, Object[] values) throws ConnectTimeoutException {
        return (GroupValueIndex[]) askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BIGETINDICESFROMSLAVEACTION,
                new Serializable[]{key, Boolean.valueOf(isGenerating), relations, Integer.valueOf(col), values});
    }

    /**
     * The argument order differs from the group requests, being [key, type, gvi, col], and the
     * isGenerating flag is not sent.
     */
    public static double getValueFromSlave(String ip, BITableKey key, GroupValueIndex gvi, int col, byte type) throws ConnectTimeoutException {
        Object value = askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BIGETVALUEFROMSLAVEACTION, new Serializable[]{key, Byte.valueOf(type), gvi, Integer.valueOf(col)});
        // The reply is unboxed directly, so a null reply throws NullPointerException and a
        // non-Double reply throws ClassCastException.
        return ((Double) value).doubleValue();
    }

    /**
     * The group requests share the prefix [key, isGenerating, relations, col]; the key and gvi
     * requests below append position after it.
     */
    public static Object loadGroupFromSlave(boolean isGenerating, String ip, BITableKey key, BITableRelation[] relations, int col) throws ConnectTimeoutException {
        return askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BILOADGROUPFROMSALVEACTION, new Serializable[]{key, Boolean.valueOf(isGenerating), relations, Integer.valueOf(col)});
    }

    public static int loadGroupSizeFromSlave(boolean isGenerating, String ip, BITableKey key, BITableRelation[] relations, int col) throws ConnectTimeoutException {
        Object size = askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BILOADGROUPSIZEFROMSALVEACTION, new Serializable[]{key, Boolean.valueOf(isGenerating), relations, Integer.valueOf(col)});
        // A null reply here throws NullPointerException on unboxing.
        return ((Integer) size).intValue();
    }

    public static Object loadGroupKeyFromSlave(boolean isGenerating, String ip, BITableKey key, BITableRelation[] relations, int col, int position) throws ConnectTimeoutException {
        return askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BILOADGROUPKEYFROMSALVEACTION,
                new Serializable[]{key, Boolean.valueOf(isGenerating), relations, Integer.valueOf(col), Integer.valueOf(position)});
    }

    public static GroupValueIndex loadGroupGviFromSlave(boolean isGenerating, String ip, BITableKey key, BITableRelation[] relations, int col, int position) throws ConnectTimeoutException {
        return (GroupValueIndex) askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BILOADGROUPGVIFROMSALVEACTION,
                new Serializable[]{key, Boolean.valueOf(isGenerating), relations, Integer.valueOf(col), Integer.valueOf(position)});
    }

    /**
     * The order here is [key, col, relations], and no generating flag is sent.
     */
    public static GroupValueIndex createNumerNullIndex(String ip, BITableKey key, BITableRelation[] relations, int col) throws ConnectTimeoutException {
        return (GroupValueIndex) askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BIGETNUMBERNULLINDEXACTION, new Serializable[]{key, Integer.valueOf(col), relations});
    }

    /**
     * The order is [key, col, sortType, relations, groups], which differs from the parameter order
     * of this method.
     */
    public static Map<String, GroupValueIndex> createGroupedMap(String ip, BITableKey key, BITableRelation[] relations, int col, NumberGroup.GroupInfo[] groups, int sortType) throws ConnectTimeoutException {
        return (Map<String, GroupValueIndex>) askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BICREATEGROUPEDMAPACTION,
                new Serializable[]{key, Integer.valueOf(col), Integer.valueOf(sortType), relations, groups});
    }

    public static int[] getGroupCountFromSlave(boolean isGenerating, String ip, BITableKey key) throws ConnectTimeoutException {
        return (int[]) askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BIGETGROUPCOUNTFROMSLAVEACTION, new Serializable[]{key, Boolean.valueOf(isGenerating)});
    }

    public static long getRowCountFromSlave(boolean isGenerating, String ip, BITableKey key) throws ConnectTimeoutException {
        // The reply is expected as a Long; a null reply throws NullPointerException.
        return ((Long) askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BIGETROWSCOUNTFROMSLAVEACTION, new Serializable[]{key, Boolean.valueOf(isGenerating)})).longValue();
    }

    /**
     * 连不上时没有列
     */
    public static BIDataColumn[] getTableDataColumns(boolean isGenerating, String ip, BITableKey key) {
        try {
            BIDataColumn[] columns = (BIDataColumn[]) askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BISLAVEGETTABLEDATACOLUMNSDURINGGCACTION, new Serializable[]{key, Boolean.valueOf(isGenerating)});
            // A null reply becomes an empty array.
            return columns == null ? new BIDataColumn[0] : columns;
        } catch (ConnectTimeoutException e) {
            // An unreachable slave also yields an empty array, so callers see the same result as
            // for a table with no columns.
            FRContext.getLogger().error(e.getMessage());
            return new BIDataColumn[0];
        }
    }

    public static boolean[] getHasNoIndex(boolean isGenerating, String ip, BITableKey key) {
        try {
            boolean[] hasNoIndex = (boolean[]) askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BISLAVEGETTABLEDATAHASNOINDEXDURINGGCACTION, new Serializable[]{key, Boolean.valueOf(isGenerating)});
            // This follows the same pattern as getTableDataColumns: a null reply or a connection
            // failure both give an empty array.
            return hasNoIndex == null ? new boolean[0] : hasNoIndex;
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
            return new boolean[0];
        }
    }

    public static GroupValueIndex getFormulaFilterIndex(String ip, BITableKey key, FormulaFilter filter) throws ConnectTimeoutException {
        return (GroupValueIndex) askSlave(ip, BIConstant.CLUSTER.ACTIONLIST.BIGETFORMULAFILTERINDEXACTION, new Serializable[]{key, filter});
    }

    /**
     * 从建着这张表的从服务器取它当前cube里的一个文件;对方没有这个文件时为false
     */
    public static boolean copyFileFromSlave(BITableKey key, String name, File dest, String ip) throws ConnectTimeoutException {
        // Calls send directly instead of askSlave, because the file is transferred on the same
        // connection after the first reply. The file name is sent with File.separator in front.
        BISocketClient client = send(SocketSlaveService.OP, BIConstant.CLUSTER.ACTIONLIST.BIGETFILEFROMSLAVEACTION, ip, new Serializable[]{key, File.separator + name});
        // Only the leading flag is read here; any reply other than TRUE means the slave cannot
        // serve the file.
        if (!Boolean.TRUE.equals(client.getReturnObject(false))) {
            try {
                // The connection is closed on this path, and a failure to close is ignored.
                client.close();
            } catch (IOException e) {
            }
            return false;
        }
        // On TRUE, copyFile writes the transferred file to dest.
        client.copyFile(dest);
        return true;
    }

    // ---------- 从服务器问主服务器 ----------

    public static void tellMasterMsg(String msg) {
        try {
            // Sends this node's own identity from getSelf along with the message; a connection
            // failure is only logged.
            askMaster(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERRECEIVESLAVEMSGACTION, new Serializable[]{BIClusterManager.getInstance().getSelf(), msg});
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    public static boolean isPrimayKey(BIDataColumn column) {
        // The column descriptor is sent as the single argument.
        return askMasterBoolean(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETISPRIMAYKEYFROMMASTERACTION, column);
    }

    public static boolean isForeignKey(BIDataColumn column) {
        return askMasterBoolean(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETISFOREIGNKEYFROMMASTERACTION, column);
    }

    public static boolean isContainsTable(BITableKey key) {
        return askMasterBoolean(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETISCONTAINSTABLEACTION, key);
    }

    /**
     * Any reply other than TRUE, and any connection failure, gives false, so the boolean queries
     * cannot tell a negative answer from an unreachable master.
     */
    private static boolean askMasterBoolean(byte cmd, Serializable param) {
        try {
            return Boolean.TRUE.equals(askMaster(cmd, new Serializable[]{param}));
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
            return false;
        }
    }

    /**
     * 建着这张表的从服务器,还没有建过时为null
     */
    public static String getTablePathFormMaster(BITableKey key) throws ConnectTimeoutException {
        // The reply is cast to String and may be null.
        return (String) askMaster(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETTABLESLAVEACTION, new Serializable[]{key});
    }

    /**
     * 以这张表为主键表的关联
     */
    public static List<BITableRelation> getImportConnection(BITableKey key) throws ConnectTimeoutException {
        List<BITableRelation> relations = (List<BITableRelation>) askMaster(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETIMPORTCONNNECTION, new Serializable[]{key});
        // A null reply becomes a new empty list, so callers can iterate without a null check.
        return relations == null ? new ArrayList<BITableRelation>() : relations;
    }

    public static Connection getConnection(String dbName) throws ConnectTimeoutException {
        // The master's reply is cast to Connection; the requests below likewise cast to the type
        // each one expects.
        return (Connection) askMaster(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETCONNECTIONACTION, new Serializable[]{dbName});
    }

    public static TableData getServerTableData(String tableName) throws ConnectTimeoutException {
        return (TableData) askMaster(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETTABLEDATAACTION, new Serializable[]{tableName});
    }

    public static BIFieldGroupRelation[] getFieldGroupRelation(BITableKey key) throws ConnectTimeoutException {
        return (BIFieldGroupRelation[]) askMaster(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETGROUPRELATIONACTION, new Serializable[]{key});
    }

    public static BIFieldFormulaRelation[] getFieldFormulaRelation(BITableKey key) throws ConnectTimeoutException {
        return (BIFieldFormulaRelation[]) askMaster(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETFORMULARELATIONACTION, new Serializable[]{key});
    }

    public static BIFieldUnionRelation getFieldUnionRelation(BITableKey key) throws ConnectTimeoutException {
        return (BIFieldUnionRelation) askMaster(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETUNIONRELATIONACTION, new Serializable[]{key});
    }

    /**
     * 这张表的cube建在本机了
     */
    public static void registTableToMaster(BITableKey key) {
        try {
            // Sends [key, self], pairing the table with this node; a connection failure is only
            // logged, so the master may not receive the registration.
            askMaster(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERREGISTTABLEACTION, new Serializable[]{key, BIClusterManager.getInstance().getSelf()});
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 本机的状态报给主服务器
     */
    public static void tellMasterStatus(byte status) {
        try {
            // Sends [self, status] with the status boxed as a Byte; a failure is only logged, and
            // the caller is not told.
            askMaster(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERSETSLAVESTATUSACTION, new Serializable[]{BIClusterManager.getInstance().getSelf(), Byte.valueOf(status)});
        } catch (ConnectTimeoutException e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }
}
