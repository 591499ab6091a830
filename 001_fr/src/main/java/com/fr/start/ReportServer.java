package com.fr.start;

import com.fr.adhoc.web.core.service.ADHOCService;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.web.service.ExternalSourceService;
import com.fr.fs.web.service.FSService;
import com.fr.mobile.service.FSMobileQRCodeService;
import com.fr.mobile.service.FSMobileService;
import com.fr.schedule.entry.ScheduleManager;
import com.fr.stable.web.core.Service;
import com.fr.web.ReportServlet;
import com.fr.web.core.action.ClusterAction;
import com.fr.web.core.action.PlatformService;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.socket.SocketAbstractService;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.web.services.BIService;
import com.fr.bi.web.services.dezi.BIDeziService;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * 报表服务器的启动: 在127.0.0.1上起Jetty, 注册所有的服务.
 * 环境目录取-Dfr.env(默认env), 端口取-Dfr.port(默认8075).
 */
public class ReportServer {
    /**
     * The one servlet mapping, through which every registered service is reached.
     */
    public static final String SERVLET_PATH = "/WebReport/ReportServer";

    /**
     * 所有的服务，需要在这里修改
     */
    private static Service SERVICES[] = {
        new PlatformService(),
        new FSMobileService(),
        new ExternalSourceService(),
        ClusterAction.getInstance(),
        new FSService(),
        new FSMobileQRCodeService(),
        new ADHOCService(),
        new BIService(),
        new BIDeziService()
    };

    /**
     * A non-numeric fr.port makes parseInt throw before anything starts.
     */
    public static void main(String[] args) throws Exception {
        Server server = start(System.getProperty("fr.env", "env"), Integer.parseInt(System.getProperty("fr.port", "8075")));
        // Blocks the main thread until Jetty stops.
        server.join();
    }

    /**
     * 启动服务器, 端口为0时取任一空闲端口
     */
    public static Server start(String envPath, int port) throws Exception {
        // The Env must be set first, because code such as FMobileConfig and ScheduledOutput reads
        // FRContext's current Env.
        FRContext.setCurrentEnv(new Env(new File(envPath).getAbsolutePath()));
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Binding to loopback accepts only local connections.
        connector.setHost("127.0.0.1");
        // With port 0, Jetty binds to any free port. The real port is known only after start.
        connector.setPort(port);
        server.addConnector(connector);
        // SESSIONS turns on HTTP sessions for the servlet.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new ReportServlet(SERVICES)), SERVLET_PATH);
        server.setHandler(context);
        // Both managers start before the HTTP connector opens. An exception from either stops
        // start, and the server never opens.
        ProcessManager.start();
        ScheduleManager.start();
        server.start();
        // Cluster listening and cube startup happen only after Jetty is accepting requests.
        BIClusterManager cluster = BIClusterManager.getInstance();
        if (cluster.useCluster()) {
            // 集群端口:主服务器回答从服务器,从服务器听主服务器的
            SocketAbstractService.listen(cluster.getSelf());
        }
        // Runs last. If it throws, Jetty is already running but start does not return the server.
        CubeManager.startCubes();
        return server;
    }
}
