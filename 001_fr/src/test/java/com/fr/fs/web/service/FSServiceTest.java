/*
 * Runs the platform service end to end over HTTP. startServer writes one env with config files and
 * templates, starts the server, then seeds the platform database with users, departments, posts,
 * company and custom roles and their privileges. Tests log in as seeded users to get session
 * cookies and send op=fs commands through the status and get helpers. They check response codes,
 * JSON bodies, the role caches or the files written back to the env. All tests share one server
 * and one database, so rows and settings changed by one test stay for the tests run after it.
 */
package com.fr.fs.web.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.start.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.fr.start.TestServer.encode;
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

    /**
     * JUnit creates this folder once before the class and deletes it afterwards; its root is the
     * env behind every request of every test.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The env files are written before start so the server comes up on an env that already
        // holds the root manager admin/root, the data connections and the templates.
        server = new TestServer(env.getRoot());
        server.write("resources/privilege.xml", "<PrivilegeManager><RootManager name=\"admin\" password=\"root\" realname=\"Admin\"/></PrivilegeManager>");
        // Two H2 in-memory connections in this order: the connection info tests expect sales_db's
        // URL for alice and both names in this order for admin, and the monitor test expects two
        // pool entries.
        server.write("resources/datasource.xml", "<DatasourceManager><ConnectionMap>"
                + "<Connection name=\"sales_db\"><JDBC driver=\"org.h2.Driver\" url=\"jdbc:h2:mem:sales\" user=\"sa\" password=\"\"/></Connection>"
                + "<Connection name=\"hr_db\"><JDBC driver=\"org.h2.Driver\" url=\"jdbc:h2:mem:hr\" user=\"sa\" password=\"\"/></Connection>"
                + "</ConnectionMap></DatasourceManager>");
        server.write("reportlets/a.cpt", "<WorkBook/>");
        server.write("reportlets/b.frm", "<Form/>");
        server.write("reportlets/notes.txt", "x");
        server.write("reportlets/sales/month.cpt", "<WorkBook/>");
        // The seeding below waits for start because platformSQL goes through the platform control.
        // In the seed, alice holds company role 1, bob role 2, carol role 4 plus custom role
        // auditor, and dave role 6. Role 3, with post -1, is the department-wide role of Sales.
        // Role 1's type 1 and type 2 rows in the department-and-role table point at department 1
        // and custom role 1, the two things alice manages.
        server.start();
        // 用户, 部门, 岗位, 角色和权限
        server.platformSQL("INSERT INTO FR_T_USER(ID, USERNAME, PASSWORD, REALNAME) VALUES (1, 'alice', 'a123', 'Alice Li'), "
                        + "(2, 'bob', 'b123', 'Bob Wang'), (3, 'carol', 'c123', 'Carol Zhang'), (4, 'dave', 'd123', 'Dave Zhou')",
                "INSERT INTO FR_T_DEPARTMENT(ID, NAME, PARENTID) VALUES (1, 'Sales', -1), (2, 'Finance', -1)",
                "INSERT INTO FR_T_POST(ID, POSTNAME) VALUES (1, 'Manager'), (2, 'Clerk')",
                "INSERT INTO FR_T_COMPANYROLE(ID, POSTID, DEPARTMENTID) VALUES (1, 1, 1), (2, 2, 1), (3, -1, 1), (4, 2, 2), (6, 1, 2)",
                "INSERT INTO FR_T_CUSTOMROLE(ID, ROLENAME) VALUES (1, 'auditor'), (-1000, 'tdrole')",
                "INSERT INTO FR_T_COMPANYROLE_USER(ID, USERID, ROLEID) VALUES (1, 1, 1), (2, 2, 2), (3, 3, 4), (4, 4, 6)",
                "INSERT INTO FR_T_CUSTOMROLE_USER(ID, USERID, ROLEID) VALUES (1, 3, 1)",
                "INSERT INTO FR_T_COMPANYROLE_MODULE(ID, ROLEID, MODULEID, VIEW, DESIGN) VALUES "
                        + "(1, 1, 2, 1, 0), (2, 1, 3, 1, 0), (3, 1, 18, 1, 0), (4, 3, 16, 1, 0), (5, 2, 16, 1, 0), (6, 2, 17, 1, 0)",
                "INSERT INTO FR_T_FOLDERENTRY(ID, PARENTID, DISPLAYNAME) VALUES (1, -1, 'Sales'), (2, -1, 'HR'), (3, 1, 'Secret')",
                "INSERT INTO FR_T_REPORTLETENTRY(ID, PARENTID, DISPLAYNAME, PATH) VALUES (1, 1, 'Month', 'sales/month.cpt')",
                "INSERT INTO FR_T_COMPANYROLE_ENTRY(ID, ROLEID, TYPE, ENTRYID, VIEW, AUTHORIZED, EDIT) VALUES "
                        + "(1, 1, 0, 1, 1, 1, 1), (2, 1, 1, 1, 1, 0, 0), (3, 2, 0, 1, 1, 0, 0), (4, 2, 0, 2, 1, 0, 0)",
                "INSERT INTO FR_T_COMPANYROLE_DEPANDCROLE(ID, ROLEID, TYPE, DEPORCROLEID) VALUES (1, 1, 1, 1), (2, 1, 2, 1)",
                "INSERT INTO FR_T_COMPANYROLE_TEMPLATE(ID, ROLEID, PATH, PAGE, WRITE, DESIGN) VALUES (1, 1, 'sales/month.cpt', 1, 0, 0)",
                "INSERT INTO FR_T_COMPANYROLE_DATACONNECTION(ID, ROLEID, NAME) VALUES (1, 1, 'sales_db')");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // The server is stopped before the platform control is closed, so no running server is
        // left using the database session.
        server.stop();
        FSConfig.getInstance().getControl().close();
    }

    @Test
    public void loginKeepsTheSessionAndRefusesAWrongPassword() throws Exception {
        String root = server.login("admin", "root");
        assertEquals(200, status(root, "cmd=getfolder"));
        assertEquals(200, status(server.login("alice", "a123"), "cmd=getfolder"));
        // Credentials can also come in the query as fr_username and fr_password; a wrong password,
        // another user's password or no credentials at all each give 401.
        assertEquals(401, status(null, "cmd=getfolder&fr_username=alice&fr_password=wrong"));
        assertEquals(401, status(null, "cmd=getfolder&fr_username=admin&fr_password=a123"));
        assertEquals(401, status(null, "cmd=getfolder"));
    }

    @Test
    public void userWithoutTheModuleGetsNoPrivilege() throws Exception {
        // Both users are logged in but lack the module each command needs, so the answer is 403,
        // not the 401 of a missing login.
        assertEquals(403, status(server.login("bob", "b123"), "cmd=getfolder"));
        assertEquals(403, status(server.login("carol", "c123"), "cmd=sc_http_set&httpurl=x"));
    }

    @Test
    public void addFolderAtTheRootGivesTheCreatorsRolesItsPrivileges() throws Exception {
        String alice = server.login("alice", "a123");
        // Without a parentId the folder goes to the root; the JSON is URL-encoded because braces
        // and quotes cannot go raw into the query.
        JSONObject folder = new JSONObject(get(alice, "cmd=addfolder&folderJason=" + encode("{\"text\":\"Plans\"}")));
        assertTrue(folder.getLong("id") > 3);
        // The seed uses folder ids 1 to 3, hence the check above; finding the new folder in
        // alice's own tree shows her roles got view rights on it.
        assertTrue(get(alice, "cmd=getfolder").contains("\"text\":\"Plans\""));
    }

    @Test
    public void addReport() throws Exception {
        JSONObject report = addAsAlice("cmd=addreport&reportJason=", "{\"text\":\"Year\",\"parentId\":1,\"path\":\"sales/year.cpt\"}");
        assertEquals("sales/year.cpt", report.getString("path"));
        // entryType tells the kinds of entry apart: 1 for a report here, 2 for an analysis and 3
        // for a BI report in the next tests.
        assertEquals(1, report.getInt("entryType"));
    }

    @Test
    public void addAnalysis() throws Exception {
        JSONObject analysis = addAsAlice("cmd=addanaly&adJason=", "{\"text\":\"Trend\",\"parentId\":1,\"path\":\"trend.cpt\"}");
        assertEquals("Trend", analysis.getString("text"));
        assertEquals(2, analysis.getInt("entryType"));
    }

    @Test
    public void addBIReport() throws Exception {
        JSONObject bi = addAsAlice("cmd=addbireport&report=", "{\"text\":\"Board\",\"parentId\":1,\"reportId\":7}");
        assertEquals(7, bi.getLong("reportId"));
        assertEquals(3, bi.getInt("entryType"));
    }

    @Test
    public void folderEditRights() throws Exception {
        String alice = server.login("alice", "a123");
        // With the edit-report setting on, adding under a folder depends on the EDIT right on that
        // parent, which alice's role has only on Sales (folder 1).
        FSConfig.getInstance().setEditReportAuthority(true);
        try {
            assertTrue(get(alice, "cmd=addfolder&folderJason=" + encode("{\"text\":\"Q1\",\"parentId\":1}")).contains("\"id\""));
            assertEquals("-1", get(alice, "cmd=addfolder&folderJason=" + encode("{\"text\":\"Q2\",\"parentId\":2}")));
            // A JSON carrying an id edits the existing folder 2 instead of adding one; without the
            // edit right this also answers -1, while adding a report answers NOPRIVILEGE.
            assertEquals("-1", get(alice, "cmd=addfolder&folderJason=" + encode("{\"id\":2,\"text\":\"People\",\"parentId\":-1}")));
            assertEquals("NOPRIVILEGE", get(alice, "cmd=addreport&reportJason=" + encode("{\"text\":\"Pay\",\"parentId\":2,\"path\":\"pay.cpt\"}")));
            // 超级管理员不受限
            assertTrue(get(server.login("admin", "root"), "cmd=addfolder&folderJason=" + encode("{\"text\":\"Q2\",\"parentId\":2}")).contains("\"id\""));
        } finally {
            // FSConfig is a singleton shared by every test, so the setting is restored even when
            // an assertion fails.
            FSConfig.getInstance().setEditReportAuthority(false);
        }
    }

    @Test
    public void getFolderShowsWhatTheUserMayView() throws Exception {
        JSONObject root = new JSONArray(get(server.login("alice", "a123"), "cmd=getfolder")).getJSONObject(0);
        String tree = root.toString();
        assertTrue(tree.contains("\"text\":\"Sales\"") && tree.contains("\"text\":\"Month\""));
        // Secret sits under Sales, but no role of alice has an entry row for folder 3, so a
        // visible parent does not reveal the child.
        assertFalse(tree.contains("\"text\":\"HR\"") || tree.contains("\"text\":\"Secret\""));
        String all = get(server.login("admin", "root"), "cmd=getfolder");
        assertTrue(all.contains("\"text\":\"HR\"") && all.contains("\"text\":\"Secret\""));
    }

    @Test
    public void getReportsListsTheTemplatesOfTheEnv() throws Exception {
        // bob有其部门"全部岗位"角色的定时调度模块
        String tree = get(server.login("bob", "b123"), "cmd=getreports&file=cpt");
        // file=cpt keeps only .cpt templates, including the one in the sales subfolder; without
        // the parameter the .frm template is listed too.
        assertTrue(tree.contains("\"value\":\"a.cpt\"") && tree.contains("\"value\":\"sales/month.cpt\""));
        assertFalse(tree.contains("b.frm") || tree.contains("notes.txt"));
        assertTrue(get(server.login("bob", "b123"), "cmd=getreports").contains("b.frm"));
    }

    @Test
    public void getAllRolesForES() throws Exception {
        String roles = get(server.login("alice", "a123"), "cmd=auth_getallrolefores");
        assertTrue(roles.contains("\"rolename\":\"Sales,Manager\"") && roles.contains("\"rolename\":\"auditor\""));
    }

    @Test
    public void getAllUsersTheUserManages() throws Exception {
        String alice = server.login("alice", "a123");
        // alice manages department Sales and custom role auditor, so she sees bob through Sales
        // and carol through auditor, but not dave, who is in Finance with no custom role.
        String users = get(alice, "cmd=auth_getallusers");
        assertTrue(users.contains("\"bob\"") && users.contains("\"carol\""));
        assertFalse(users.contains("\"dave\""));
        // WANG matches bob's real name regardless of case, and includeroot appends the root
        // manager after the matches even though its real name does not match, giving two entries.
        JSONArray found = new JSONArray(get(alice, "cmd=auth_getallusers&keyword=WANG&includeroot=true"));
        assertEquals(2, found.length());
        assertEquals("bob", found.getJSONObject(0).getString("username"));
        assertEquals("Admin", found.getJSONObject(1).getString("realname"));
    }

    @Test
    public void getCompanyRoleAuthKeepsOnlyWhatTheUserHas() throws Exception {
        JSONObject mine = new JSONObject(get(server.login("alice", "a123"), "cmd=auth_getjroleauth&id=2"));
        assertEquals(1, new JSONArray(mine.getString("reports")).length());
        // 定时调度模块alice也有(销售部全部岗位的角色), 移动模块她没有
        assertEquals(16, new JSONArray(mine.getString("modules")).getJSONObject(0).getLong("id"));
        // Role 2 views Sales and HR and has modules 16 and 17; alice views only Sales and holds
        // only 16, through role 3. Cut down to her own rights, one report and module 16 remain.
        assertEquals(1, new JSONArray(mine.getString("modules")).length());
        JSONObject all = new JSONObject(get(server.login("admin", "root"), "cmd=auth_getjroleauth&id=2"));
        assertEquals(2, new JSONArray(all.getString("reports")).length());
        assertEquals(2, new JSONArray(all.getString("modules")).length());
        // 没有的"全部岗位"角色新建一次
        get(server.login("admin", "root"), "cmd=auth_getjroleauth&departmentId=2");
        get(server.login("admin", "root"), "cmd=auth_getjroleauth&departmentId=2");
        assertEquals(1, CompanyRoleControl.getInstance().getJRole(2, CompanyRoleControl.getInstance().getPostAllID()).size());
    }

    @Test
    public void getCompanyRolePosts() throws Exception {
        // Posts come from the department's company roles; role 3 with post -1 is not listed, so
        // Sales gives Manager and Clerk, with postId as a string.
        JSONArray posts = new JSONArray(get(server.login("alice", "a123"), "cmd=auth_getjrole_post&departid=1"));
        assertEquals(2, posts.length());
        assertEquals("Manager", posts.getJSONObject(0).getString("postName"));
        assertEquals("2", posts.getJSONObject(1).getString("postId"));
    }

    @Test
    public void getSpecialDepartments() throws Exception {
        JSONArray mine = new JSONArray(get(server.login("alice", "a123"), "cmd=auth_getspecialdepart"));
        assertEquals(1, mine.length());
        assertEquals("Sales", mine.getJSONObject(0).getString("text"));
        assertEquals(2, new JSONArray(get(server.login("admin", "root"), "cmd=auth_getspecialdepart")).length());
    }

    @Test
    public void getConnectionInfoOfTheUsersConnections() throws Exception {
        JSONArray mine = new JSONArray(get(server.login("alice", "a123"), "cmd=sc_getconnectioninfo"));
        // Of alice's roles only role 1 holds a data connection, sales_db, and its URL comes from
        // datasource.xml; with all=true the root manager gets every name in file order.
        assertEquals(1, mine.length());
        assertEquals("jdbc:h2:mem:sales", mine.getJSONObject(0).getString("url"));
        assertEquals("[{\"name\":\"sales_db\"},{\"name\":\"hr_db\"}]", get(server.login("admin", "root"), "cmd=sc_getconnectioninfo&all=true"));
    }

    @Test
    public void getMonitorInfoShowsTheVisits() throws Exception {
        // alice没有监控模块, 她的访问仍被记下
        assertEquals(403, status(server.login("alice", "a123"), "cmd=sc_get_monitorinfo&reportlet=sales/month.cpt"));
        JSONObject info = new JSONObject(get(server.login("admin", "root"), "cmd=sc_get_monitorinfo"));
        org.json.JSONObject visit = info.getJSONArray("visitinfo").getJSONObject(0);
        assertEquals("sales/month.cpt", visit.getString("reportName"));
        assertEquals("Alice Li(alice)", visit.getString("userName"));
        assertEquals("localhost", visit.getString("userIP"));
        assertEquals(1, info.getInt("userCount"));
        assertEquals(2, info.getJSONArray("poolinfo").length());
    }

    @Test
    public void saveRefreshesTheRoleCaches() throws Exception {
        String dave = server.login("dave", "d123");
        assertEquals(403, status(dave, "cmd=getfolder"));
        // Each privilege kind is an object with add and remove lists, and each list is a JSON
        // array written as a string, which is why the arrays below are escaped twice.
        String none = "{\"add\":\"[]\",\"remove\":\"[]\"}";
        // the first entry names a department and post with no role: it is skipped, the next one is saved
        String company = "[{\"departmentId\":2,\"postId\":99,\"modules\":" + none + ",\"entries\":" + none + ",\"templates\":" + none
                + ",\"depandcroles\":" + none + ",\"dataconnections\":" + none + "},{\"departmentId\":2,\"postId\":1,\"modules\":{\"add\":\"[{\\\"id\\\":2},{\\\"id\\\":18}]\",\"remove\":\"[]\"},"
                + "\"entries\":{\"add\":\"[{\\\"type\\\":0,\\\"id\\\":2,\\\"view\\\":1}]\",\"remove\":\"[]\"},"
                + "\"templates\":" + none + ",\"depandcroles\":{\"add\":\"[\\\"12\\\"]\",\"remove\":\"[]\"},\"dataconnections\":{\"add\":\"[\\\"hr_db\\\"]\",\"remove\":\"[]\"}}]";
        String custom = "[{\"roleId\":-1000,\"modules\":{\"add\":\"[{\\\"id\\\":3}]\",\"remove\":\"[]\"},\"entries\":" + none
                + ",\"templates\":{\"add\":\"[{\\\"path\\\":\\\"a.cpt\\\",\\\"page\\\":1}]\",\"remove\":\"[]\"},\"depandcroles\":" + none + ",\"dataconnections\":" + none + "}]";
        assertEquals("success", get(server.login("admin", "root"), "cmd=auth_save&companyRole=" + encode(company) + "&customRole=" + encode(custom)));
        assertTrue(CompanyRoleCache.getAllModulePrivileges(6).contains(new RoleModulePrivilege(2, 0, 0)));
        assertEquals("[12]", CompanyRoleCache.getAllDepAndCRolePrivileges(6, false).toString());
        assertTrue(CustomRoleCache.getAllModulePrivileges(-1000).contains(new RoleModulePrivilege(3, 0, 0)));
        assertEquals(1, CustomRoleCache.getAllTemplatePrivileges(-1000).size());
        // dave's cookie from before the save sees HR at once, through the type 0 entry with id 2,
        // so the save refreshed the role caches without a new login.
        assertTrue(get(dave, "cmd=getfolder").contains("\"text\":\"HR\""));
        // Even with all=true, a user who is not the root manager gets only the connections of his
        // roles, here the hr_db just added to role 6.
        assertEquals("[{\"name\":\"hr_db\"}]", get(dave, "cmd=sc_getconnectioninfo&all=true"));
        assertEquals("error", get(server.login("admin", "root"), "cmd=auth_save&companyRole=[{}]&customRole=[]"));
    }

    @Test
    public void saveTemplatePrivilegeWritesTheSettings() throws Exception {
        assertEquals(403, status(server.login("dave", "d123"), "cmd=auth_saveTemplatePrivilege&rType=0&editReport=true"));
        String root = server.login("admin", "root");
        try {
            assertEquals("success", get(root, "cmd=auth_saveTemplatePrivilege&rType=2&keyUrl=" + encode("http://127.0.0.1/key") + "&editReport=true"));
            assertTrue(PrivilegeFilterRegister.getPrivilegeFilter() instanceof DigitalSignPrivilegeFilter);
            // 重新读入设置
            FRContext.setCurrentEnv(new Env(FRContext.getCurrentEnv().getPath()));
            assertEquals("http://127.0.0.1/key", ((DigitalSignPrivilegeFilter) PrivilegeManager.getInstance().getPrivilegeFilter()).getKeyUrl());
            assertEquals("root", PrivilegeManager.getInstance().getRootManagerPassword());
            assertTrue(server.read("resources/fsconfig.xml").contains("editReport=\"true\""));
            // rType 9 removes the filter: none is registered and privilege.xml no longer mentions
            // one, while the root manager entry stays.
            assertEquals("success", get(root, "cmd=auth_saveTemplatePrivilege&rType=9&editReport=false"));
            assertNull(PrivilegeFilterRegister.getPrivilegeFilter());
            assertFalse(server.read("resources/privilege.xml").contains("PrivilegeFilter"));
            assertTrue(server.read("resources/privilege.xml").contains("name=\"admin\""));
        } finally {
            FSConfig.getInstance().setEditReportAuthority(false);
        }
    }

    @Test
    public void setHttpUrlWritesTheConfig() throws Exception {
        assertEquals("{\"success\":true}", get(server.login("alice", "a123"), "cmd=sc_http_set&httpurl=" + encode("http://127.0.0.1:8275/")));
        assertTrue(server.read("resources/fsconfig.xml").contains("url=\"http://127.0.0.1:8275/\""));
    }

    /**
     * alice新建一项, 返回新建的项
     */
    private static JSONObject addAsAlice(String query, String json) throws Exception {
        return new JSONObject(get(server.login("alice", "a123"), query + encode(json)));
    }

    private static int status(String cookie, String query) throws Exception {
        // Reads only the response code, with no 200 assertion, so this helper is the one for
        // checking 401 and 403.
        return server.open(cookie, "op=fs&" + query).getResponseCode();
    }

    private static String get(String cookie, String query) throws Exception {
        return server.get(cookie, "op=fs&" + query);
    }
}
