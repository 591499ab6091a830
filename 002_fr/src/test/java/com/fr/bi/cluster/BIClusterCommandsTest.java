package com.fr.bi.cluster;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.engine.index.loader.ClusterTableIndex;
import com.fr.bi.cluster.socket.SocketAbstractService;
import com.fr.bi.cluster.socket.master.SocketMasterService;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.loader.BITableIndex;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.index.loader.TableIndex;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.BIWidgetTestBase;
import com.fr.bi.report.data.group.NumberGroup;
import org.apache.http.conn.ConnectTimeoutException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * 本JVM在127.0.0.2上做从服务器,在127.0.0.1上回答主服务器的命令,魔方先按单机建好
 */
public class BIClusterCommandsTest extends BIWidgetTestBase {

    /**
     * A second loopback address, so the slave and master listeners can both bind the cluster port
     * in one process.
     */
    private static final String SLAVE = "127.0.0.2";
    private static final BITableKey CUSTOMER_KEY = new BITableKey("h2", "PUBLIC", "CUSTOMER", null);
    private static final BITableKey ORDERS_KEY = new BITableKey("h2", "PUBLIC", "ORDERS", null);
    private List<ServerSocket> listening = new ArrayList<ServerSocket>();
    private File env;

    /**
     * 写集群配置
     */
    public static void cluster(File env, String role, String self, String... slaves) throws Exception {
        StringBuilder sb = new StringBuilder("<BIClusterManager use=\"true\" role=\"" + role + "\" self=\"" + self + "\" master=\"127.0.0.1\">");
        for (String slave : slaves) {
            sb.append("<Slave ip=\"").append(slave).append("\"/>");
        }
        FileOutputStream out = new FileOutputStream(new File(env, "resources/bi_cluster.xml"));
        out.write(sb.append("</BIClusterManager>").toString().getBytes("UTF-8"));
        out.close();
    }

    @Before
    public void listen() throws Exception {
        env = new File(tmp.getRoot(), "env");
        // 本JVM也做主服务器, 列出的从服务器给主服务器那边用
        cluster(env, "slave", SLAVE, SLAVE);
        // The env is recreated after the file is written so the new cluster settings are read.
        FRContext.setCurrentEnv(new Env(env.getAbsolutePath()));
        // Both listeners must be up before testSlaves, which contacts the listed slave and marks
        // it online.
        listening.add(SocketAbstractService.listen("127.0.0.1"));
        listening.add(SocketAbstractService.listen(SLAVE));
        BIClusterUtils.testSlaves();
        BIClusterUtils.changeAllSlaveStatus(BIConstant.STATUS.LOADED);
    }

    @After
    public void close() throws Exception {
        // Closing both listeners frees the cluster port; otherwise the next listen on the same
        // address would fail to bind.
        for (ServerSocket server : listening) {
            server.close();
        }
    }

    private static BITableIndex local(BITableKey key) {
        // The index read directly in this JVM, the reference every read through the slave is
        // compared with.
        return CubeIndexLoader.getInstance().getTableIndex(key);
    }

    private static List<Integer> rows(GroupValueIndex gvi) {
        // Row numbers in traversal order, so two indexes compare equal only with the same rows in
        // the same order.
        final List<Integer> rows = new ArrayList<Integer>();
        gvi.Traversal(new com.fr.bi.cube.engine.index.SingleRowTraversalAction() {
            public void actionPerformed(int row) {
                rows.add(row);
            }
        });
        return rows;
    }

    @Test
    public void statusCommandsReachTheSlave() throws Exception {
        assertEquals(BIConstant.CLUSTER.STATUS.ONLINE, BIClusterStatusManager.getInstance().getSlaveStatue(SLAVE));
        // The slave is this same JVM, so the LOADING status sent to it shows up in the local
        // loader's table status.
        BIClusterUtils.changeAllSlaveStatus(BIConstant.STATUS.LOADING);
        assertEquals(1, CubeIndexLoader.getInstance().getTableStatus());
        BIClusterUtils.changeAllSlaveStatus(BIConstant.STATUS.LOADED);
        File temp = new File(CubeUtils.createTableTempPath(ORDERS_KEY));
        temp.mkdirs();
        BITableIndex before = local(ORDERS_KEY);
        // Deleting temp folders removes the one just made; releasing all indexes makes the next
        // local read build a new BITableIndex, which the identity check below detects.
        BIClusterUtils.tellAllSlavesTODO(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERDELETESLAVETEMPFOLDERACTION);
        BIClusterUtils.tellAllSlavesTODO(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERRELEASEALLINDEXACTION);
        assertFalse(temp.exists());
        assertTrue("the released index is read anew", before != local(ORDERS_KEY));
    }

    @Test
    public void aTableIndexReadsThroughTheSlaveAsItReadsLocally() throws Exception {
        ClusterTableIndex orders = new ClusterTableIndex(SLAVE, "h2", "PUBLIC", "ORDERS", null);
        BITableIndex local = local(ORDERS_KEY);
        assertEquals(local.getRowCount(), orders.getRowCount());
        assertEquals(1, orders.getTableVersion());
        assertArrayEquals(local.getGroupCount(), orders.getGroupCount());
        assertTrue(Arrays.equals(local.hasNoIndex(), orders.hasNoIndex()));
        int amount = orders.getColumnIndex("AMOUNT");
        assertEquals(local.getRow(amount, 2), orders.getRow(amount, 2));
        GroupValueIndex customer1 = orders.getIndices(orders.getColumnIndex("CUSTOMER_ID"), new Object[]{1})[0];
        assertEquals(Arrays.asList(0, 1), rows(customer1));
        // Customer 1 owns rows 0 and 1, whose amounts must be 4.5 and 5.5: sum 10, max 5.5, min
        // 4.5, two distinct values.
        assertEquals(10.0, orders.getSUMValue(customer1, amount), 0);
        assertEquals(5.5, orders.getMAXValue(customer1, amount), 0);
        assertEquals(4.5, orders.getMINValue(customer1, amount), 0);
        assertEquals(2.0, orders.getDistinctCountValue(customer1, amount), 0);
        NumberGroup.GroupInfo small = NumberGroup.GroupInfo.createGroupInfo(0, true, 5, false);
        // Grouping AMOUNT by the same number group through the slave must select the same rows as
        // grouping the local index.
        Map<String, GroupValueIndex> grouped = orders.createGroupedMap(new BITableRelation[0], amount, new NumberGroup.GroupInfo[]{small}, 0);
        assertEquals(rows(local.createGroupedMap(new BITableRelation[0], amount, new NumberGroup.GroupInfo[]{small}, 0).get(small.getName())), rows(grouped.get(small.getName())));
        assertEquals(rows(local.getNumberNullIndex(new BITableRelation[0], amount)), rows(orders.getNumberNullIndex(new BITableRelation[0], amount)));

        // 分组只知道表,去主服务器问表在哪台
        BIClusterUtils.registTableToMaster(CUSTOMER_KEY);
        BITableRelation relation = BIConnectionManager.getInstance().getImportConnectionIterator(CUSTOMER_KEY).next();
        ClusterTableIndex customers = new ClusterTableIndex(SLAVE, "h2", "PUBLIC", "CUSTOMER", null);
        CubeCollectionGetter cities = (CubeCollectionGetter) customers.loadGroup(new BITableRelation[]{relation}, customers.getColumnIndex("CITY"));
        List<String> groups = new ArrayList<String>();
        for (Object o : cities.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            groups.add(entry.getKey() + "=" + rows((GroupValueIndex) entry.getValue()));
        }
        // Keys come back in order Oslo, Paris, Rome, each with its CUSTOMER rows ascending; Rome,
        // for instance, holds rows 2 and 6.
        assertEquals(Arrays.asList("Oslo=[5]", "Paris=[0, 1, 3, 4]", "Rome=[2, 6]"), groups);
        assertEquals(Arrays.asList(2, 6), rows((GroupValueIndex) cities.get(new Object[]{"Rome"})[0]));
        // An unknown key gives a null in the result array, not an error.
        assertNull(cities.get(new Object[]{"Nowhere"})[0]);
    }

    @Test
    public void theSlaveBuildsTablesLinksAndRenamesForTheMaster() throws Exception {
        // Deleting the whole cube base folder makes the slave build both tables from the database.
        CubeUtils.deleteFolder(new File(CubeUtils.createBasePath()));
        // The first argument is false here and true in the incremental test; the builds are
        // awaited through waitReady, not by these calls.
        BIClusterUtils.tellSlaveToGenerateBasicTable(false, SLAVE, CUSTOMER_KEY, 0);
        BIClusterUtils.tellSlaveToGenerateBasicTable(false, SLAVE, ORDERS_KEY, 0);
        waitReady();
        assertEquals(SLAVE, BIClusterStatusManager.getInstance().getTableIP(ORDERS_KEY));
        BIClusterUtils.tellSlaveToGenerateBasicLink(SLAVE, new HashSet<BITableKey>(Arrays.asList(CUSTOMER_KEY)), true);
        assertEquals(BIConstant.CLUSTER.STATUS.READY, BIClusterStatusManager.getInstance().getSlaveStatue(SLAVE));
        // Before the rename the built ORDERS does not count as generated; renaming to the current
        // folder makes it count, and the link build leaves linkedindex under CUSTOMER.
        assertFalse(BIClusterUtils.isTableGenerated(SLAVE, "h2", "PUBLIC", "ORDERS", null));
        BIClusterUtils.tellslaveTODO(SLAVE, BIConstant.CLUSTER.ACTIONLIST.BISLAVERENAMETOCURRENTDIRECTACTION, new Serializable[]{Boolean.TRUE});
        assertTrue(BIClusterUtils.isTableGenerated(SLAVE, "h2", "PUBLIC", "ORDERS", null));
        assertTrue(new File(CubeUtils.createTablePath("h2", "PUBLIC", "CUSTOMER", null), "linkedindex").exists());
        assertEquals(7, local(ORDERS_KEY).getRowCount());
    }

    private static void waitReady() throws Exception {
        // Polls up to 500 times at 20 ms, about ten seconds, and returns even when not ready,
        // leaving the assertions after it to fail.
        for (int i = 0; i < 500 && !BIClusterStatusManager.getInstance().isAllSlaveReady(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void anIncrementalBuildCopiesTheOldFilesFromTheOwner() throws Exception {
        File copy = new File(tmp.getRoot(), "main.fcube");
        assertTrue(BIClusterUtils.copyFileFromSlave(ORDERS_KEY, "main.fcube", copy, SLAVE));
        File main = new File(((TableIndex) local(ORDERS_KEY)).getCurrentPath(), "main.fcube");
        assertArrayEquals(Files.readAllBytes(main.toPath()), Files.readAllBytes(copy.toPath()));
        // A name leading out of the table's folder is refused, and the call returns false.
        assertFalse("outside the table's folder", BIClusterUtils.copyFileFromSlave(ORDERS_KEY, "../CUSTOMER/main.fcube", copy, SLAVE));

        sql("insert into ORDERS values (17,4,3,null),(18,1,1,null)");
        BIClusterUtils.registTableToMaster(ORDERS_KEY);
        // ORDERS is registered with the master first so the incremental build can find the slave
        // that owns its old files.
        BIClusterUtils.tellSlaveToGenerateBasicTable(true, SLAVE, ORDERS_KEY, 1);
        waitReady();
        BIClusterUtils.tellslaveTODO(SLAVE, BIConstant.CLUSTER.ACTIONLIST.BISLAVERENAMETOCURRENTDIRECTACTION, new Serializable[]{Boolean.TRUE});
        BITableIndex orders = local(ORDERS_KEY);
        // Seven old rows plus two inserted give 9; row 7, right after the old rows 0 to 6, holds
        // AMOUNT 3.0 from the first inserted row.
        assertEquals(9, orders.getRowCount());
        assertEquals(3.0, orders.getRow(orders.getColumnIndex("AMOUNT"), 7));
    }

    @Test
    public void theMasterAnswersAboutKeysTablesAndSlaves() throws Exception {
        // The first column of CUSTOMER is a primary key; the second of ORDERS refers to it as a
        // foreign key.
        BIDataColumn id = local(CUSTOMER_KEY).getColumn()[0];
        BIDataColumn customerId = local(ORDERS_KEY).getColumn()[1];
        assertTrue(BIClusterUtils.isPrimayKey(id));
        assertFalse(BIClusterUtils.isForeignKey(id));
        assertTrue(BIClusterUtils.isForeignKey(customerId));
        assertTrue(BIClusterUtils.isContainsTable(ORDERS_KEY));
        BITableKey nothing = new BITableKey("h2", "PUBLIC", "NOTHING", null);
        assertFalse(BIClusterUtils.isContainsTable(nothing));
        assertEquals(1, BIClusterUtils.getImportConnection(CUSTOMER_KEY).size());
        // The connection definition from the master must open a working database connection,
        // checked with a one-second isValid.
        assertTrue(BIClusterUtils.getConnection("h2").createConnection().isValid(1));
        // 不在集群里的机器问数据连接, 主服务器不回答
        Socket other = new Socket("127.0.0.1", BIConstant.CLUSTER.SOCKETPORT, InetAddress.getByName("127.0.0.5"), 0);
        ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(other.getOutputStream()));
        out.writeByte(SocketMasterService.OP);
        out.writeByte(BIConstant.CLUSTER.ACTIONLIST.BICLUSTERGETCONNECTIONACTION);
        out.writeObject(new Serializable[]{"h2"});
        out.flush();
        int answer;
        try {
            // The server closes without reading the parameters, and closing with unread input may
            // reset the connection. The read then either fails or returns -1, and both mean no
            // answer.
            answer = other.getInputStream().read();
        } catch (SocketException closedWithUnreadParams) {
            answer = -1;
        }
        assertEquals(-1, answer);
        other.close();
        assertEquals(0, BIClusterUtils.getFieldGroupRelation(ORDERS_KEY).length);
        // A table nobody registered has no slave; once registered, the master names the only
        // listed slave.
        assertNull(BIClusterUtils.getTablePathFormMaster(nothing));
        BIClusterUtils.registTableToMaster(nothing);
        assertEquals(SLAVE, BIClusterUtils.getTablePathFormMaster(nothing));
        BIClusterUtils.tellMasterStatus(BIConstant.CLUSTER.STATUS.GENERATIONRELATION);
        assertFalse(BIClusterStatusManager.getInstance().isAllSlaveReady());
        BIClusterUtils.tellMasterStatus(BIConstant.CLUSTER.STATUS.READY);
        assertEquals(SLAVE, BIClusterStatusManager.getInstance().getIdleSalve());
    }

    @Test
    public void anUnreachableSlaveIsMarkedOfflineAndNotWaitedFor() throws Exception {
        cluster(env, "master", "127.0.0.1", "127.0.0.9");
        FRContext.setCurrentEnv(new Env(env.getAbsolutePath()));
        BIClusterUtils.testSlaves();
        assertEquals(BIConstant.CLUSTER.STATUS.OFFLINE, BIClusterStatusManager.getInstance().getSlaveStatue("127.0.0.9"));
        assertNull(BIClusterStatusManager.getInstance().getIdleSalve());
        // An offline slave is not waited for, so the cluster counts as ready even though no slave
        // is idle, and a command sent to it fails with a connect timeout.
        assertTrue(BIClusterStatusManager.getInstance().isAllSlaveReady());
        try {
            BIClusterUtils.tellslaveTODO("127.0.0.9", BIConstant.CLUSTER.ACTIONLIST.BICLUSTERTESTSLAVEACTION, new Serializable[0]);
            fail();
        } catch (ConnectTimeoutException e) {
        }
    }
}
