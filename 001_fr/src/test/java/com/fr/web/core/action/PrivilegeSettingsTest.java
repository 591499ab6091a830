package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.start.ReportServer;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 权限配置(op=platform): 从启动类起服务器, 配置存在env的resources下, 重启后仍在.
 */
public class PrivilegeSettingsTest {

    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    private Server server;

    @Before
    public void start() throws Exception {
        String url = "jdbc:h2:" + new File(env.getRoot(), "auth").getAbsolutePath();
        Connection con = DriverManager.getConnection(url, "sa", "");
        Statement stmt = con.createStatement();
        stmt.execute("CREATE TABLE USERS(NAME VARCHAR(20), PWD VARCHAR(20))");
        stmt.execute("INSERT INTO USERS VALUES('alice', 'a'), ('bob', 'b')");
        stmt.execute("CREATE TABLE ROLES(NAME VARCHAR(20), ROLE VARCHAR(20))");
        stmt.execute("INSERT INTO ROLES VALUES('alice', 'admin'), ('bob', 'sales'), ('alice', 'sales')");
        con.close();
        server = ReportServer.start(env.getRoot().getPath(), 0);
        DatasourceManager dm = DatasourceManager.getInstance();
        dm.putConnection("auth", new JDBCDatabaseConnection("org.h2.Driver", url, "sa", ""));
        dm.putTableData("users", new DBTableData(new NameDatabaseConnection("auth"), "SELECT NAME, PWD FROM USERS"));
        dm.putTableData("roles", new DBTableData(new NameDatabaseConnection("auth"), "SELECT NAME, ROLE FROM ROLES"));
        assertTrue(FRContext.getCurrentEnv().writeResource(dm));
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void tableDataProviderListsRolesAfterRestart() throws Exception {
        assertEquals("Saved successfully", post("au_tabledata_save", "up_tabledata=users&up_user=NAME&up_password=PWD"
                + "&ur_tabledata=roles&ur_user=NAME&ur_role=ROLE&pd_class=com.example.Md5"));
        restart();
        assertEquals("[{\"text\":\"admin\"},{\"text\":\"sales\"}]", post("pe_refresh_roles", ""));
    }

    @Test
    public void loginOptionKeepsCustomUrlAndFallsBackToEmbeddedWhenBlank() throws Exception {
        assertEquals("{\"success\":true}", post("pe_login_option_save", "useEmb=false&customUrl=/login.jsp"));
        restart();
        // 重启后写出的配置仍是读回的自定义登录页
        post("no_control_save", "");
        assertTrue(settings().contains("<CustomLogin loginPath=\"/login.jsp\"/>"));

        assertEquals("{\"success\":true}", post("pe_login_option_save", "useEmb=false&customUrl=%20"));
        assertTrue(settings().contains("<EmbeddedLogin/>"));
        assertFalse(settings().contains("CustomLogin"));
    }

    @Test
    public void loginOptionReportsFailedSave() throws Exception {
        File resources = new File(env.getRoot(), "resources");
        assertTrue(resources.renameTo(new File(env.getRoot(), "resources.bak")));
        assertTrue(resources.createNewFile());
        assertEquals("{\"success\":false}", post("pe_login_option_save", "useEmb=true"));
    }

    @Test
    public void noControlSaveDropsTheFilter() throws Exception {
        PrivilegeManager.getInstance().setPrivilegeFilter(new TestFilter());
        assertTrue(FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance()));
        assertTrue(settings().contains(TestFilter.class.getName()));
        restart();
        assertEquals("{'status':'success'}", post("no_control_save", "").trim());
        assertFalse(settings().contains("PrivilegeFilter"));
    }

    public static class TestFilter implements PrivilegeFilter {
        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("TestFilter").end();
        }
    }

    private void restart() throws Exception {
        server.stop();
        server = ReportServer.start(env.getRoot().getPath(), 0);
    }

    private String settings() throws Exception {
        return read(new FileInputStream(new File(env.getRoot(), "resources/privilege.xml")));
    }

    private String post(String cmd, String body) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        URL url = new URL("http://127.0.0.1:" + port + ReportServer.SERVLET_PATH + "?op=platform&cmd=" + cmd);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
        return read(conn.getInputStream());
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copyBinaryTo(in, out);
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }
}
