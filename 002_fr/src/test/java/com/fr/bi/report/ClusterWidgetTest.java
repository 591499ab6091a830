/*
 * Runs one widget twice: first on this JVM alone, then with this JVM as cluster master and two
 * child JVMs as slaves, and expects the same rows both times. Between the runs, the H2 database is
 * served over TCP and a master environment is made from copies of the config with the JDBC URL
 * rewritten. Each slave gets its own environment and process, and the cube is rebuilt across the
 * cluster. The checks cover a listed slave with no process being offline, the two tables landing
 * on different slaves, and the cube file sitting in a slave's folder. They also check that the
 * master has no local cube folder.
 */
package com.fr.bi.report;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.cluster.BIClusterCommandsTest;
import com.fr.bi.cluster.BIClusterStatusManager;
import com.fr.bi.cluster.socket.SocketAbstractService;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.widget.BIWidget;
import org.h2.tools.Server;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 两台从服务器各起一个进程(127.0.0.2, 127.0.0.3),本JVM做主服务器(127.0.0.1),127.0.0.4没有人
 */
public class ClusterWidgetTest extends BIWidgetTestBase {

    /**
     * Child JVMs started by startSlave(); they are destroyed in stop().
     */
    private List<Process> slaves = new ArrayList<Process>();
    /**
     * The master's cluster socket; null until the test reaches listen().
     */
    private ServerSocket master;
    private Server data;

    @After
    public void stop() throws Exception {
        // waitFor() lets each child exit before the rule removes the temporary folder that holds
        // its environment and log.
        for (Process slave : slaves) {
            slave.destroy();
            slave.waitFor();
        }
        // The null checks cover a test that fails before these fields are set.
        if (master != null) {
            master.close();
        }
        if (data != null) {
            data.stop();
        }
    }

    private void startSlave(String ip, File resources) throws Exception {
        // The folder is named by the IP, which the test later uses to find the slave's cube files.
        File env = tmp.newFolder(ip);
        new File(env, "resources").mkdirs();
        // Only the data source and relation files are copied, not the pack file.
        for (String name : new String[]{"datasource.xml", "bi_connection.xml"}) {
            Files.copy(new File(resources, name).toPath(), new File(env, "resources/" + name).toPath());
        }
        BIClusterCommandsTest.cluster(env, "slave", ip);
        // Uses the same Java and classpath as this JVM, with the environment passed by system
        // property and port 0 for the report server.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dfr.env=" + env.getAbsolutePath(), "-Dfr.port=0", "com.fr.start.ReportServer");
        // Each slave's output goes to <ip>.log in the temporary root.
        pb.redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), ip + ".log"));
        slaves.add(pb.start());
        // Polls the slave's cluster port, up to 300 tries of a 100 ms connect plus a 100 ms sleep;
        // it returns at the first connection, and returns with no error after the last failure.
        for (int i = 0; i < 300; i++) {
            try {
                Socket probe = new Socket();
                probe.connect(new InetSocketAddress(ip, BIConstant.CLUSTER.SOCKETPORT), 100);
                probe.close();
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @Test(timeout = 120000)
    public void theMasterBuildsThePackOnTwoSlavesAndTheWidgetShowsTheSameNumbers() throws Exception {
        BIWidget widget = widget("{\"name\":\"w1\",\"type\":0,\"xDimensions\":[" + SumaryTableWidgetTest.city("") + "," + SumaryTableWidgetTest.name()
                + "],\"targets\":[" + SumaryTableWidgetTest.target("Sum", "sum") + "," + SumaryTableWidgetTest.target("Max", "max") + "]}");
        // Baseline rows, computed before any cluster setup.
        List<String> single = rows(compute(widget));

        // 主服务器换到自己的环境,数据连接改走TCP,从服务器的进程经主服务器给的连接读同一个库
        data = Server.createTcpServer("-tcpPort", "0").start();
        File env = tmp.newFolder("master");
        File resources = new File(env, "resources");
        resources.mkdirs();
        for (String name : new String[]{"bi_connection.xml", "bi_busipack.xml"}) {
            Files.copy(new File(tmp.getRoot(), "env/resources/" + name).toPath(), new File(resources, name).toPath());
        }
        String xml = new String(Files.readAllBytes(new File(tmp.getRoot(), "env/resources/datasource.xml").toPath()), "UTF-8");
        Files.write(new File(resources, "datasource.xml").toPath(), xml.replace(url, "jdbc:h2:tcp://127.0.0.1:" + data.getPort() + "/" + url.substring("jdbc:h2:".length())).getBytes("UTF-8"));
        // Slaves copy their files from the master's folder, so they get the TCP URL.
        startSlave("127.0.0.2", resources);
        startSlave("127.0.0.3", resources);

        BIClusterCommandsTest.cluster(env, "master", "127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.4");
        // 本JVM的cube管理器已是单机的,换成集群的
        Field manager = CubeManager.class.getDeclaredField("biCubeManager");
        manager.setAccessible(true);
        manager.set(null, null);
        FRContext.setCurrentEnv(new Env(env.getAbsolutePath()));
        // Opened after the environment switch and before the slaves are tested and the cube is
        // rebuilt.
        master = SocketAbstractService.listen("127.0.0.1");
        BIClusterUtils.testSlaves();
        rebuild();

        // The listed address with no process must be marked offline.
        assertEquals(BIConstant.CLUSTER.STATUS.OFFLINE, BIClusterStatusManager.getInstance().getSlaveStatue("127.0.0.4"));
        String customers = BIClusterStatusManager.getInstance().getTableIP(new BITableKey("h2", "PUBLIC", "CUSTOMER", null));
        String orders = BIClusterStatusManager.getInstance().getTableIP(new BITableKey("h2", "PUBLIC", "ORDERS", null));
        // Both tables must be placed, and on different slaves.
        assertTrue(customers != null && orders != null && !customers.equals(orders));
        // The slave's folder is named after its IP, so the table's IP leads to its cube file.
        assertTrue(new File(tmp.getRoot(), customers + "/resources/cubes/h2/PUBLIC/CUSTOMER/main.fcube").exists());
        // The master keeps no cube of its own.
        assertFalse(new File(CubeUtils.createBasePath()).exists());
        // Same rows as the single-server run.
        assertEquals(single, rows(compute(widget)));
    }
}
