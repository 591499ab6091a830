package com.fr.fs.web.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.start.ReportServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 平台服务(op=fs): 用户, 角色和权限在库中, 每个命令以登录的用户从启动类请求.
 * alice: 销售部经理(报表管理, 用户, 权限模块; 可编辑Sales目录; 管理销售部和auditor角色);
 * bob: 销售部职员(销售部全部岗位的角色有定时调度模块); carol: 财务部职员, auditor; dave: 财务部经理.
 */
public class FSServiceTest {

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static Server server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        write("resources/privilege.xml", "<PrivilegeManager><RootManager name=\"admin\" password=\"root\" realname=\"Admin\"/></PrivilegeManager>");
        write("resources/datasource.xml", "<DatasourceManager><ConnectionMap>"
                + "<Connection name=\"sales_db\"><JDBC driver=\"org.h2.Driver\" url=\"jdbc:h2:mem:sales\" user=\"sa\" password=\"\"/></Connection>"
                + "<Connection name=\"hr_db\"><JDBC driver=\"org.h2.Driver\" url=\"jdbc:h2:mem:hr\" user=\"sa\" password=\"\"/></Connection>"
                + "</ConnectionMap></DatasourceManager>");
        write("reportlets/a.cpt", "<WorkBook/>");
        write("reportlets/b.frm", "<Form/>");
        write("reportlets/notes.txt", "x");
        write("reportlets/sales/month.cpt", "<WorkBook/>");
        server = ReportServer.start(env.getRoot().getPath(), 0);
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // 第一次用到时建好平台的表, 再插入用户, 部门, 岗位, 角色和权限
        FSConfig.getInstance().getControl().getSession().list(User.TABLE_MAPPER, null);
        Connection conn = DriverManager.getConnection("jdbc:h2:" + new File(env.getRoot(), "fsdb/fs").getAbsolutePath(), "sa", "");
        Statement st = conn.createStatement();
        st.execute("INSERT INTO FR_T_USER(ID, USERNAME, PASSWORD, REALNAME) VALUES (1, 'alice', 'a123', 'Alice Li'), "
                + "(2, 'bob', 'b123', 'Bob Wang'), (3, 'carol', 'c123', 'Carol Zhang'), (4, 'dave', 'd123', 'Dave Zhou')");
        st.execute("INSERT INTO FR_T_DEPARTMENT(ID, NAME, PARENTID) VALUES (1, 'Sales', -1), (2, 'Finance', -1)");
        st.execute("INSERT INTO FR_T_POST(ID, POSTNAME) VALUES (1, 'Manager'), (2, 'Clerk')");
        st.execute("INSERT INTO FR_T_COMPANYROLE(ID, POSTID, DEPARTMENTID) VALUES (1, 1, 1), (2, 2, 1), (3, -1, 1), (4, 2, 2), (6, 1, 2)");
        st.execute("INSERT INTO FR_T_CUSTOMROLE(ID, ROLENAME) VALUES (1, 'auditor'), (-1000, 'tdrole')");
        st.execute("INSERT INTO FR_T_COMPANYROLE_USER(ID, USERID, ROLEID) VALUES (1, 1, 1), (2, 2, 2), (3, 3, 4), (4, 4, 6)");
        st.execute("INSERT INTO FR_T_CUSTOMROLE_USER(ID, USERID, ROLEID) VALUES (1, 3, 1)");
        st.execute("INSERT INTO FR_T_COMPANYROLE_MODULE(ID, ROLEID, MODULEID, VIEW, DESIGN) VALUES "
                + "(1, 1, 2, 1, 0), (2, 1, 3, 1, 0), (3, 1, 18, 1, 0), (4, 3, 16, 1, 0), (5, 2, 16, 1, 0), (6, 2, 17, 1, 0)");
        st.execute("INSERT INTO FR_T_FOLDERENTRY(ID, PARENTID, DISPLAYNAME) VALUES (1, -1, 'Sales'), (2, -1, 'HR'), (3, 1, 'Secret')");
        st.execute("INSERT INTO FR_T_REPORTLETENTRY(ID, PARENTID, DISPLAYNAME, PATH) VALUES (1, 1, 'Month', 'sales/month.cpt')");
        st.execute("INSERT INTO FR_T_COMPANYROLE_ENTRY(ID, ROLEID, TYPE, ENTRYID, VIEW, AUTHORIZED, EDIT) VALUES "
                + "(1, 1, 0, 1, 1, 1, 1), (2, 1, 1, 1, 1, 0, 0), (3, 2, 0, 1, 1, 0, 0), (4, 2, 0, 2, 1, 0, 0)");
        st.execute("INSERT INTO FR_T_COMPANYROLE_DEPANDCROLE(ID, ROLEID, TYPE, DEPORCROLEID) VALUES (1, 1, 1, 1), (2, 1, 2, 1)");
        st.execute("INSERT INTO FR_T_COMPANYROLE_TEMPLATE(ID, ROLEID, PATH, PAGE, WRITE, DESIGN) VALUES (1, 1, 'sales/month.cpt', 1, 0, 0)");
        st.execute("INSERT INTO FR_T_COMPANYROLE_DATACONNECTION(ID, ROLEID, NAME) VALUES (1, 1, 'sales_db')");
        conn.close();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        FSConfig.getInstance().getControl().close();
    }

    @Test
    public void loginKeepsTheSessionAndRefusesAWrongPassword() throws Exception {
        String root = login("admin", "root");
        assertEquals(200, status(root, "cmd=getfolder"));
        assertEquals(200, status(login("alice", "a123"), "cmd=getfolder"));
        assertEquals(401, status(null, "cmd=getfolder&fr_username=alice&fr_password=wrong"));
        assertEquals(401, status(null, "cmd=getfolder&fr_username=admin&fr_password=a123"));
        assertEquals(401, status(null, "cmd=getfolder"));
    }

    @Test
    public void userWithoutTheModuleGetsNoPrivilege() throws Exception {
        assertEquals(403, status(login("bob", "b123"), "cmd=getfolder"));
        assertEquals(403, status(login("carol", "c123"), "cmd=sc_http_set&httpurl=x"));
    }

    @Test
    public void addFolderAtTheRootGivesTheCreatorsRolesItsPrivileges() throws Exception {
        String alice = login("alice", "a123");
        JSONObject folder = new JSONObject(get(alice, "cmd=addfolder&folderJason=" + enc("{\"text\":\"Plans\"}")));
        assertTrue(folder.getLong("id") > 3);
        assertTrue(get(alice, "cmd=getfolder").contains("\"text\":\"Plans\""));
    }

    @Test
    public void addReport() throws Exception {
        JSONObject report = new JSONObject(get(login("alice", "a123"),
                "cmd=addreport&reportJason=" + enc("{\"text\":\"Year\",\"parentId\":1,\"path\":\"sales/year.cpt\"}")));
        assertEquals("sales/year.cpt", report.getString("path"));
        assertEquals(1, report.getInt("entryType"));
    }

    @Test
    public void addAnalysis() throws Exception {
        JSONObject analysis = new JSONObject(get(login("alice", "a123"),
                "cmd=addanaly&adJason=" + enc("{\"text\":\"Trend\",\"parentId\":1,\"path\":\"trend.cpt\"}")));
        assertEquals("Trend", analysis.getString("text"));
        assertEquals(2, analysis.getInt("entryType"));
    }

    @Test
    public void addBIReport() throws Exception {
        JSONObject bi = new JSONObject(get(login("alice", "a123"),
                "cmd=addbireport&report=" + enc("{\"text\":\"Board\",\"parentId\":1,\"reportId\":7}")));
        assertEquals(7, bi.getLong("reportId"));
        assertEquals(3, bi.getInt("entryType"));
    }

    @Test
    public void folderEditRights() throws Exception {
        String alice = login("alice", "a123");
        FSConfig.getInstance().setEditReportAuthority(true);
        try {
            assertTrue(get(alice, "cmd=addfolder&folderJason=" + enc("{\"text\":\"Q1\",\"parentId\":1}")).contains("\"id\""));
            assertEquals("-1", get(alice, "cmd=addfolder&folderJason=" + enc("{\"text\":\"Q2\",\"parentId\":2}")));
            assertEquals("-1", get(alice, "cmd=addfolder&folderJason=" + enc("{\"id\":2,\"text\":\"People\",\"parentId\":-1}")));
            assertEquals("NOPRIVILEGE", get(alice, "cmd=addreport&reportJason=" + enc("{\"text\":\"Pay\",\"parentId\":2,\"path\":\"pay.cpt\"}")));
            // 超级管理员不受限
            assertTrue(get(login("admin", "root"), "cmd=addfolder&folderJason=" + enc("{\"text\":\"Q2\",\"parentId\":2}")).contains("\"id\""));
        } finally {
            FSConfig.getInstance().setEditReportAuthority(false);
        }
    }

    @Test
    public void getFolderShowsWhatTheUserMayView() throws Exception {
        JSONObject root = new JSONArray(get(login("alice", "a123"), "cmd=getfolder")).getJSONObject(0);
        String tree = root.toString();
        assertTrue(tree.contains("\"text\":\"Sales\"") && tree.contains("\"text\":\"Month\""));
        assertFalse(tree.contains("\"text\":\"HR\"") || tree.contains("\"text\":\"Secret\""));
        String all = get(login("admin", "root"), "cmd=getfolder");
        assertTrue(all.contains("\"text\":\"HR\"") && all.contains("\"text\":\"Secret\""));
    }

    @Test
    public void getReportsListsTheTemplatesOfTheEnv() throws Exception {
        // bob有其部门"全部岗位"角色的定时调度模块
        String tree = get(login("bob", "b123"), "cmd=getreports&file=cpt");
        assertTrue(tree.contains("\"value\":\"a.cpt\"") && tree.contains("\"value\":\"sales/month.cpt\""));
        assertFalse(tree.contains("b.frm") || tree.contains("notes.txt"));
        assertTrue(get(login("bob", "b123"), "cmd=getreports").contains("b.frm"));
    }

    @Test
    public void getAllRolesForES() throws Exception {
        String roles = get(login("alice", "a123"), "cmd=auth_getallrolefores");
        assertTrue(roles.contains("\"rolename\":\"Sales,Manager\"") && roles.contains("\"rolename\":\"auditor\""));
    }

    @Test
    public void getAllUsersTheUserManages() throws Exception {
        String alice = login("alice", "a123");
        String users = get(alice, "cmd=auth_getallusers");
        assertTrue(users.contains("\"bob\"") && users.contains("\"carol\""));
        assertFalse(users.contains("\"dave\""));
        JSONArray found = new JSONArray(get(alice, "cmd=auth_getallusers&keyword=WANG&includeroot=true"));
        assertEquals(2, found.length());
        assertEquals("bob", found.getJSONObject(0).getString("username"));
        assertEquals("Admin", found.getJSONObject(1).getString("realname"));
    }

    @Test
    public void getCompanyRoleAuthKeepsOnlyWhatTheUserHas() throws Exception {
        JSONObject mine = new JSONObject(get(login("alice", "a123"), "cmd=auth_getjroleauth&id=2"));
        assertEquals(1, new JSONArray(mine.getString("reports")).length());
        // 定时调度模块alice也有(销售部全部岗位的角色), 移动模块她没有
        assertEquals(16, new JSONArray(mine.getString("modules")).getJSONObject(0).getLong("id"));
        assertEquals(1, new JSONArray(mine.getString("modules")).length());
        JSONObject all = new JSONObject(get(login("admin", "root"), "cmd=auth_getjroleauth&id=2"));
        assertEquals(2, new JSONArray(all.getString("reports")).length());
        assertEquals(2, new JSONArray(all.getString("modules")).length());
        // 没有的"全部岗位"角色新建一次
        get(login("admin", "root"), "cmd=auth_getjroleauth&departmentId=2");
        get(login("admin", "root"), "cmd=auth_getjroleauth&departmentId=2");
        assertEquals(1, CompanyRoleControl.getInstance().getJRole(2, CompanyRoleControl.getInstance().getPostAllID()).size());
    }

    @Test
    public void getCompanyRolePosts() throws Exception {
        JSONArray posts = new JSONArray(get(login("alice", "a123"), "cmd=auth_getjrole_post&departid=1"));
        assertEquals(2, posts.length());
        assertEquals("Manager", posts.getJSONObject(0).getString("postName"));
        assertEquals("2", posts.getJSONObject(1).getString("postId"));
    }

    @Test
    public void getSpecialDepartments() throws Exception {
        JSONArray mine = new JSONArray(get(login("alice", "a123"), "cmd=auth_getspecialdepart"));
        assertEquals(1, mine.length());
        assertEquals("Sales", mine.getJSONObject(0).getString("text"));
        assertEquals(2, new JSONArray(get(login("admin", "root"), "cmd=auth_getspecialdepart")).length());
    }

    @Test
    public void getConnectionInfoOfTheUsersConnections() throws Exception {
        JSONArray mine = new JSONArray(get(login("alice", "a123"), "cmd=sc_getconnectioninfo"));
        assertEquals(1, mine.length());
        assertEquals("jdbc:h2:mem:sales", mine.getJSONObject(0).getString("url"));
        assertEquals("[{\"name\":\"sales_db\"},{\"name\":\"hr_db\"}]", get(login("admin", "root"), "cmd=sc_getconnectioninfo&all=true"));
    }

    @Test
    public void getMonitorInfoShowsTheVisits() throws Exception {
        String alice = login("alice", "a123");
        JSONObject info = new JSONObject(get(alice, "cmd=sc_get_monitorinfo&reportlet=sales/month.cpt"));
        org.json.JSONObject visit = info.getJSONArray("visitinfo").getJSONObject(0);
        assertEquals("sales/month.cpt", visit.getString("reportName"));
        assertEquals("Alice Li(alice)", visit.getString("userName"));
        assertEquals("localhost", visit.getString("userIP"));
        assertEquals(1, info.getInt("userCount"));
        assertEquals(2, info.getJSONArray("poolinfo").length());
    }

    @Test
    public void saveRefreshesTheRoleCaches() throws Exception {
        String dave = login("dave", "d123");
        assertEquals(403, status(dave, "cmd=getfolder"));
        String none = "{\"add\":\"[]\",\"remove\":\"[]\"}";
        String company = "[{\"departmentId\":2,\"postId\":1,\"modules\":{\"add\":\"[{\\\"id\\\":2},{\\\"id\\\":18}]\",\"remove\":\"[]\"},"
                + "\"entries\":{\"add\":\"[{\\\"type\\\":0,\\\"id\\\":2,\\\"view\\\":1}]\",\"remove\":\"[]\"},"
                + "\"templates\":" + none + ",\"depandcroles\":{\"add\":\"[\\\"12\\\"]\",\"remove\":\"[]\"},\"dataconnections\":{\"add\":\"[\\\"hr_db\\\"]\",\"remove\":\"[]\"}}]";
        String custom = "[{\"roleId\":-1000,\"modules\":{\"add\":\"[{\\\"id\\\":3}]\",\"remove\":\"[]\"},\"entries\":" + none
                + ",\"templates\":{\"add\":\"[{\\\"path\\\":\\\"a.cpt\\\",\\\"page\\\":1}]\",\"remove\":\"[]\"},\"depandcroles\":" + none + ",\"dataconnections\":" + none + "}]";
        assertEquals("success", get(login("admin", "root"), "cmd=auth_save&companyRole=" + enc(company) + "&customRole=" + enc(custom)));
        assertTrue(CompanyRoleCache.getAllModulePrivileges(6).contains(new RoleModulePrivilege(2, 0, 0)));
        assertEquals("[12]", CompanyRoleCache.getAllDepAndCRolePrivileges(6, false).toString());
        assertTrue(CustomRoleCache.getAllModulePrivileges(-1000).contains(new RoleModulePrivilege(3, 0, 0)));
        assertEquals(1, CustomRoleCache.getAllTemplatePrivileges(-1000).size());
        assertTrue(get(dave, "cmd=getfolder").contains("\"text\":\"HR\""));
        assertEquals("[{\"name\":\"hr_db\"}]", get(dave, "cmd=sc_getconnectioninfo&all=true"));
        assertEquals("error", get(login("admin", "root"), "cmd=auth_save&companyRole=[{}]&customRole=[]"));
    }

    @Test
    public void saveTemplatePrivilegeWritesTheSettings() throws Exception {
        String root = login("admin", "root");
        try {
            assertEquals("success", get(root, "cmd=auth_saveTemplatePrivilege&rType=2&keyUrl=" + enc("http://127.0.0.1/key") + "&editReport=true"));
            assertTrue(PrivilegeFilterRegister.getPrivilegeFilter() instanceof DigitalSignPrivilegeFilter);
            // 重新读入设置
            FRContext.setCurrentEnv(new Env(FRContext.getCurrentEnv().getPath()));
            assertEquals("http://127.0.0.1/key", ((DigitalSignPrivilegeFilter) PrivilegeManager.getInstance().getPrivilegeFilter()).getKeyUrl());
            assertEquals("root", PrivilegeManager.getInstance().getRootManagerPassword());
            assertTrue(read("resources/fsconfig.xml").contains("editReport=\"true\""));
            assertEquals("success", get(root, "cmd=auth_saveTemplatePrivilege&rType=9&editReport=false"));
            assertNull(PrivilegeFilterRegister.getPrivilegeFilter());
            assertFalse(read("resources/privilege.xml").contains("PrivilegeFilter"));
            assertTrue(read("resources/privilege.xml").contains("name=\"admin\""));
        } finally {
            FSConfig.getInstance().setEditReportAuthority(false);
        }
    }

    @Test
    public void setHttpUrlWritesTheConfig() throws Exception {
        assertEquals("{\"success\":true}", get(login("alice", "a123"), "cmd=sc_http_set&httpurl=" + enc("http://127.0.0.1:8275/")));
        assertTrue(read("resources/fsconfig.xml").contains("url=\"http://127.0.0.1:8275/\""));
    }

    /**
     * 以用户名和密码请求一次, 返回会话的cookie
     */
    private static String login(String username, String password) throws Exception {
        HttpURLConnection conn = open(null, "cmd=sc_get_monitorinfo&fr_username=" + username + "&fr_password=" + password);
        assertEquals(200, conn.getResponseCode());
        return conn.getHeaderField("Set-Cookie").split(";")[0];
    }

    private static HttpURLConnection open(String cookie, String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + ReportServer.SERVLET_PATH + "?op=fs&" + query).openConnection();
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    private static int status(String cookie, String query) throws Exception {
        return open(cookie, query).getResponseCode();
    }

    private static String get(String cookie, String query) throws Exception {
        HttpURLConnection conn = open(cookie, query);
        assertEquals(200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copyBinaryTo(in, out);
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String read(String path) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File(env.getRoot(), path).toPath()), "UTF-8");
    }

    private static void write(String path, String content) throws Exception {
        File file = new File(env.getRoot(), path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
    }
}
