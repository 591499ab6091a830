/*
 * Sets up a two-member cluster: server A is the report server from TestServer, and server B is an
 * embedded Jetty servlet that echoes its request parameters. cluster.xml names A as self and B as
 * main, with the ports both servers actually got. After writing it, startServers clears
 * ClusterAction's initialized flag through reflection. The tests compare A's answers with what B
 * echoed.
 */
package com.fr.web.core.action;

import com.fr.stable.Consts;
import com.fr.start.ReportServer;
import com.fr.start.TestServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.fr.start.TestServer.encode;
import static com.fr.start.TestServer.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 集群(op=fr_cluster): 本服务器A从启动类起, 另一台服务器B是一个回显收到的参数的servlet.
 */
public class ClusterTest {

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static TestServer self;
    private static Server other;

    @BeforeClass
    public static void startServers() throws Exception {
        // No port is set on the connector, so Jetty binds a free port, which is read back later
        // with getLocalPort.
        other = new Server();
        ServerConnector connector = new ServerConnector(other);
        connector.setHost("127.0.0.1");
        other.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        // The servlet is mapped at the report server's servlet path, so forwarded requests reach
        // it under the same path.
        context.addServlet(new ServletHolder(new EchoServlet()), ReportServer.SERVLET_PATH);
        other.setHandler(context);
        other.start();

        self = new TestServer(env.getRoot());
        self.start();
        // The configuration uses the ports of both running servers, so it is written only after
        // both have started.
        self.write("resources/cluster.xml", "<ClusterConfigManager useShare=\"true\" self=\"A\" main=\"B\">"
                + "<Service name=\"A\" ip=\"127.0.0.1\" port=\"" + self.getPort() + "\" webAppName=\"WebReport\"/>"
                + "<Service name=\"B\" ip=\"127.0.0.1\" port=\"" + connector.getLocalPort() + "\" webAppName=\"WebReport\"/>"
                + "</ClusterConfigManager>");
        // 集群信息每个进程只取一次, 这里按本测试的配置重新取
        Field initialized = ClusterAction.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The flag is set on the singleton, which every request in this process shares.
        initialized.setBoolean(ClusterAction.getInstance(), false);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        self.stop();
        other.stop();
    }

    @Test
    public void infoShowsSelfAndMainService() throws Exception {
        String body = self.get("op=fr_cluster&cmd=cluster_info");
        assertTrue(body.contains("ServiceName:A<br/>IP:127.0.0.1<br/>PORT:" + self.getPort()));
        assertTrue(body.contains("Main Service Name: B"));
    }

    @Test
    public void requestForAnotherServerComesBackWithItsAnswer() throws Exception {
        HttpURLConnection conn = self.open("op=platform&cmd=get_company_website&cluster_redirect=B");
        assertEquals("B", conn.getHeaderField("X-Server"));
        // B sees the original parameters plus __redirect_from=A and gizp=false, added on the way,
        // and the echo lists them sorted by name.
        assertEquals("__redirect_from=A;cluster_redirect=B;cmd=get_company_website;gizp=false;op=platform;", read(conn));
        // cmd的前缀指定服务器
        assertTrue(self.get("op=attach&cmd=B_file").startsWith("__redirect_from=A;cmd=B_file;"));
        // The Chinese value comes back unchanged after being encoded into the request and echoed
        // back.
        assertTrue(self.get("op=attach&cmd=B_file&name=" + encode("报表")).contains("name=报表;"));
    }

    @Test
    public void unknownServerNameIsServedHere() throws Exception {
        // When no service is named C, or no redirect is given at all, A answers the request
        // itself.
        assertEquals(Consts.WEBSITE_URL, self.get("op=platform&cmd=get_company_website&cluster_redirect=C"));
        assertEquals(Consts.WEBSITE_URL, self.get("op=platform&cmd=get_company_website"));
        assertTrue(self.get("op=fr_cluster&cmd=cluster_operation&operation=x&target=C").contains("Can not find the target Service."));
    }

    @Test
    public void operationGoesToTheOtherServersAndShowsTheirAnswers() throws Exception {
        String body = self.get("op=fr_cluster&cmd=cluster_operation&operation=reload");
        // The operation goes only to B, since A is self; the page lists each server's name
        // followed by its echoed answer.
        assertEquals("<html><body>B:<br/>op=reload;<br/></body></html>", body);
    }

    /**
     * 另一台服务器: 按名字顺序回显收到的参数
     */
    private static class EchoServlet extends HttpServlet {
        /**
         * Parameter names are sorted so the echo does not depend on the request's order, and
         * getParameter gives the first value of each name.
         */
        protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
            List<String> names = Collections.list(req.getParameterNames());
            Collections.sort(names);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < names.size(); i++) {
                sb.append(names.get(i)).append('=').append(req.getParameter(names.get(i))).append(';');
            }
            res.setHeader("X-Server", "B");
            // The character encoding must be set before getWriter for UTF-8 to apply to the echoed
            // text.
            res.setCharacterEncoding("UTF-8");
            res.getWriter().print(sb);
        }
    }
}
