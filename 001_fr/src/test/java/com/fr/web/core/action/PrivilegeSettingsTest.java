/*
 * Drives the platform privilege commands over HTTP against a TestServer rooted in a temporary
 * folder. It checks both each command's reply and what the command leaves in
 * resources/privilege.xml. Setup builds an H2 file database of users and roles, registers it as a
 * named connection with two table data sets, and writes the datasource configuration before the
 * server is used. Several tests restart the server between saving and reading, so their assertions
 * run against settings loaded back from disk.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.start.TestServer;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;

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

    /**
     * JUnit creates and deletes this folder around every test method, so the H2 file, written
     * resources and server root never carry over between tests.
     */
    @Rule
    public TemporaryFolder env = new TemporaryFolder();

    private TestServer server;

    @Before
    public void start() throws Exception {
        // H2 opens or creates a file database at this path, so the SQL helper and the registered
        // JDBC connection reach the same tables through one URL.
        String url = "jdbc:h2:" + new File(env.getRoot(), "auth").getAbsolutePath();
        // The rows are written before the server starts. One user holds two roles and two users
        // share a role, so the role listing later has to collapse three ROLES rows into two
        // distinct names.
        TestServer.sql(url, "CREATE TABLE USERS(NAME VARCHAR(20), PWD VARCHAR(20))",
                "INSERT INTO USERS VALUES('alice', 'a'), ('bob', 'b')",
                "CREATE TABLE ROLES(NAME VARCHAR(20), ROLE VARCHAR(20))",
                "INSERT INTO ROLES VALUES('alice', 'admin'), ('bob', 'sales'), ('alice', 'sales')");
        server = new TestServer(env.getRoot());
        server.start();
        DatasourceManager dm = DatasourceManager.getInstance();
        // The connection and both table data sets live only in the manager until writeResource
        // persists it; the assertion fails setup if that write returns false.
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
        // The save names the users table data with its user and password columns and the roles
        // table data with its user and role columns; the restart that follows makes the refresh
        // read the saved form.
        assertEquals("Saved successfully", post("au_tabledata_save", "up_tabledata=users&up_user=NAME&up_password=PWD"
                + "&ur_tabledata=roles&ur_user=NAME&ur_role=ROLE&pd_class=com.example.Md5"));
        restart();
        // Three ROLES rows yield two entries, admin before sales.
        assertEquals("[{\"text\":\"admin\"},{\"text\":\"sales\"}]", post("pe_refresh_roles", ""));
    }

    @Test
    public void loginOptionKeepsCustomUrlAndFallsBackToEmbeddedWhenBlank() throws Exception {
        assertEquals("{\"success\":true}", post("pe_login_option_save", "useEmb=false&customUrl=/login.jsp"));
        restart();
        // 重启后写出的配置仍是读回的自定义登录页
        post("no_control_save", "");
        // no_control_save is posted only so the settings file is written again after the reload,
        // letting the check see the custom path that was read back.
        assertTrue(settings().contains("<CustomLogin loginPath=\"/login.jsp\"/>"));

        // %20 decodes to a single space, and that blank URL makes the save switch to the embedded
        // login and drop the custom element entirely.
        assertEquals("{\"success\":true}", post("pe_login_option_save", "useEmb=false&customUrl=%20"));
        assertTrue(settings().contains("<EmbeddedLogin/>"));
        assertFalse(settings().contains("CustomLogin"));
    }

    @Test
    public void loginOptionReportsFailedSave() throws Exception {
        // Moving the resources directory aside and putting a plain file in its place makes writing
        // the settings fail, which the command must answer with success false.
        File resources = new File(env.getRoot(), "resources");
        assertTrue(resources.renameTo(new File(env.getRoot(), "resources.bak")));
        assertTrue(resources.createNewFile());
        assertEquals("{\"success\":false}", post("pe_login_option_save", "useEmb=true"));
    }

    @Test
    public void noControlSaveDropsTheFilter() throws Exception {
        // The filter is installed and written directly, without HTTP, and the next assertion
        // confirms its class name reached the file before the restart.
        PrivilegeManager.getInstance().setPrivilegeFilter(new TestFilter());
        assertTrue(FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance()));
        assertTrue(settings().contains(TestFilter.class.getName()));
        restart();
        // Surrounding whitespace in the reply is trimmed before comparing.
        assertEquals("{'status':'success'}", post("no_control_save", "").trim());
        assertFalse(settings().contains("PrivilegeFilter"));
    }

    /**
     * Minimal filter whose class name is what the settings file is searched for; reading ignores
     * the content and writing emits one empty element.
     */
    public static class TestFilter implements PrivilegeFilter {
        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
            writer.startTAG("TestFilter").end();
        }
    }

    /**
     * Stops and starts the same instance on the same root folder.
     */
    private void restart() throws Exception {
        server.stop();
        server.start();
    }

    /**
     * Reads the file relative to the server root on every call, so each check sees the latest
     * write.
     */
    private String settings() throws Exception {
        return server.read("resources/privilege.xml");
    }

    /**
     * Every command goes to op=platform in the query string, and its form fields are sent as a
     * URL-encoded body.
     */
    private String post(String cmd, String body) throws Exception {
        return server.post("op=platform&cmd=" + cmd, "application/x-www-form-urlencoded", body);
    }
}
