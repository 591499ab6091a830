/*
 * Runs the analysis design commands (op=bi and op=bi_dezi) through a TestServer. The data comes
 * from a file-based H2 database of customers and orders, plus config files for the root manager,
 * the H2 connection, the CUSTOMER-ORDERS relation, a display name for CUSTOMER and two business
 * packages. startServer writes the data and config before the server starts, waits for the cube
 * build, then adds the users alice (ID 1) and bob (ID 2) and links alice to custom role 5. Tests
 * call dezi and bi, which send the admin login with each request, and design, which builds a
 * design session for a user ID. Controls and drills live in those sessions, so each test starts
 * its own.
 */
package com.fr.bi.web.services;

import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.design.session.BIWeblet;
import com.fr.bi.log.BILogManager;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.start.TestServer;
import com.fr.web.core.SessionDealWith;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static com.fr.start.TestServer.encode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 分析设计的命令(op=bi, op=bi_dezi)从启动类请求, 魔方由两张H2表建成. 注册检查总是提示,
 * 设计会话因而直接建好再登记. 包sales给自定义角色5(alice, 只看Paris的行), 包secret只给超级管理员; bob没有角色.
 */
public class BIWebServiceTest {

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static TestServer server;
    private static String admin;

    private static final String CUSTOMER = "\"connection_name\":\"h2\",\"schema_name\":\"PUBLIC\",\"table_name\":\"CUSTOMER\"";
    private static final String ORDERS = "\"connection_name\":\"h2\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\"";
    private static final String CITY = "{" + CUSTOMER + ",\"field_name\":\"CITY\"}";
    private static final String NAME = "{" + CUSTOMER + ",\"field_name\":\"NAME\"}";
    /**
     * The relation links CUSTOMER.ID to ORDERS.CUSTOMER_ID. WIDGET uses it so that the Name
     * dimension from CUSTOMER can group the AMOUNT sum from ORDERS.
     */
    private static final String RELATION = "\"target_relation\":[{\"primaryKey\":{" + CUSTOMER + ",\"field_name\":\"ID\"},\"foreignKey\":{" + ORDERS + ",\"field_name\":\"CUSTOMER_ID\"}}]";
    /**
     * WIDGET is the summary table w1, a Sum by Name; with the data written in startServer the sums
     * are Ann 10, Bob 10, Cid 8 and Dan 2. Tests use replace to turn it into a second widget, w2.
     */
    private static final String WIDGET = "{\"name\":\"w1\",\"type\":0,\"xDimensions\":[{\"name\":\"Name\",\"type\":1,\"statistics_element\":{" + CUSTOMER
            + ",\"field_name\":\"NAME\"," + RELATION + "}}],\"targets\":[{\"name\":\"Sum\",\"type\":0,\"sumary\":\"sum\",\"statistics_element\":{" + ORDERS + ",\"field_name\":\"AMOUNT\"}}]}";

    @BeforeClass
    public static void startServer() throws Exception {
        // The database file lies inside the temporary folder, so the rule's cleanup removes it
        // along with the rest of the folder.
        String url = "jdbc:h2:" + new File(env.getRoot(), "data").getAbsolutePath();
        // Data for every test: Paris has Ann (orders of 5.5 and 4.5) and Cid (1 and 7), Rome has
        // Bob (10), and Oslo has Dan (2), whose SINCE date is null.
        TestServer.sql(url, "create table CUSTOMER(ID INT, NAME VARCHAR(20), CITY VARCHAR(20), SINCE DATE)",
                "create table ORDERS(ID INT, CUSTOMER_ID INT, AMOUNT DOUBLE)",
                "insert into CUSTOMER values (1,'Ann','Paris',DATE '2020-01-05'),(2,'Bob','Rome',DATE '2020-07-01'),(3,'Cid','Paris',DATE '2021-03-01'),(4,'Dan','Oslo',null)",
                "insert into ORDERS values (10,1,5.5),(11,1,4.5),(12,2,10),(13,3,1),(14,3,7),(15,4,2)");
        server = new TestServer(env.getRoot());
        server.write("resources/privilege.xml", "<PrivilegeManager><RootManager name=\"admin\" password=\"root\"/></PrivilegeManager>");
        server.write("resources/datasource.xml", "<DatasourceManager><ConnectionMap><Connection name=\"h2\"><JDBC driver=\"org.h2.Driver\" url=\""
                + url + "\" user=\"sa\" password=\"\"/></Connection></ConnectionMap></DatasourceManager>");
        // The Translation gives CUSTOMER the display name Customers, which the table listing
        // returns as table_name_text.
        server.write("resources/bi_connection.xml", "<BIConnectionManager><Relation>"
                + "<Primary connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"CUSTOMER\" field_name=\"ID\"/>"
                + "<Foreign connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"ORDERS\" field_name=\"CUSTOMER_ID\"/></Relation>"
                + "<Translation connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"CUSTOMER\" name=\"Customers\"/></BIConnectionManager>");
        // Row right for role 5: its members see only the rows whose CITY is Paris.
        String rowRight = "[{\"field_type\":1,\"type\":0,\"value\":[\"Paris\"],\"statistics_element\":" + CITY + "}]";
        // sales holds both tables and is granted to role 5, while secret holds only ORDERS and has
        // no role entry. The filter JSON goes into an XML attribute, so its quotes are escaped as
        // &quot;.
        server.write("resources/bi_busipack.xml", "<BIBusiPackManager><used>"
                + "<BIBusiPack name=\"sales\"><Connection name=\"h2\"><BIBusiTable connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"CUSTOMER\"/>"
                + "<BIBusiTable connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"ORDERS\"/></Connection>"
                + "<RA><Role type=\"1\" roleId=\"5\" filter=\"" + rowRight.replace("\"", "&quot;") + "\"/></RA></BIBusiPack>"
                + "<BIBusiPack name=\"secret\"><Connection name=\"h2\"><BIBusiTable connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"ORDERS\"/></Connection></BIBusiPack>"
                + "</used><generating/><waiting/><infor updatehour=\"3\" frequency=\"0\"/></BIBusiPackManager>");
        // t0 is taken before start, so a build end time left over from before this start cannot
        // end the wait.
        long t0 = System.currentTimeMillis();
        server.start();
        // Polls every 20 ms until the log reports a build end at or after t0 and the cube
        // manager's status is 2. Without this loop the tests would run before these conditions
        // hold.
        while (BILogManager.getInstance().createJSON().getLong("end") < t0 || CubeManager.getCubeManager().getStatue() != 2) {
            Thread.sleep(20);
        }
        // The user and role rows are inserted after start, into the platform's own tables. alice
        // gets ID 1 and bob ID 2, matching design(1) and design(2) below, and only alice is linked
        // to role 5.
        server.platformSQL("insert into FR_T_USER(ID, USERNAME, PASSWORD) values (1, 'alice', 'a'), (2, 'bob', 'b')",
                "insert into FR_T_CUSTOMROLE(ID, ROLENAME) values (5, 'paris')",
                "insert into FR_T_CUSTOMROLE_USER(ID, USERID, ROLEID) values (1, 1, 5)");
        // The admin login is kept for use by dezi and bi.
        admin = server.login("admin", "root");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // The FS control is closed only after the server has stopped.
        FSConfig.getInstance().getControl().close();
    }

    /**
     * 注册检查之后的设计会话, 直接建好登记
     */
    private static String design(long userId) {
        // The session is generated directly for the given user ID, without any login request.
        return SessionDealWith.generateSessionID(new BIDesignSessionIDInfo("127.0.0.1", new BIWeblet(), userId));
    }

    private static String superDesign() {
        return design(UserControl.getInstance().getSuperManagerID());
    }

    private static BIDesignSessionIDInfo session(String sessionID) {
        return (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
    }

    private static String dezi(String sessionID, String cmd, String params) throws Exception {
        // Requests go with the admin login whatever user the session belongs to, and params must
        // start with '&'.
        return server.get(admin, "op=bi_dezi&cmd=" + cmd + "&sessionID=" + sessionID + params);
    }

    private static String bi(String sessionID, String cmd, String params) throws Exception {
        return server.get(admin, "op=bi&cmd=" + cmd + "&sessionID=" + sessionID + params);
    }

    private static String values(String sessionID, String control, String column, int type, String extra) throws Exception {
        // type and extra are passed as given. The column JSON is wrapped in a list and URL-encoded
        // as config.
        return dezi(sessionID, "get_dimension_field_value", "&type=" + type + "&name=" + control + "&config=" + encode("[" + column + "]") + extra);
    }

    /**
     * Joins the text of each array entry with commas, so an empty array gives an empty string.
     */
    private static String texts(String json) throws Exception {
        JSONArray ja = new JSONArray(json);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ja.length(); i++) {
            sb.append(i > 0 ? "," : "").append(ja.getJSONObject(i).getString("text"));
        }
        return sb.toString();
    }

    @Test
    public void initDeziPaneAnswersTheRegistrationPage() throws Exception {
        String page = server.get("op=bi_dezi&cmd=init_dezi_pane");
        // Without a session, the pane answers with the registration notice and no bi_content
        // markup.
        assertTrue(page, page.contains("This server is not registered."));
        assertFalse(page.contains("bi_content"));
    }

    @Test
    public void biReportTakesTheConfigThenAnswersTheRegistrationPage() throws Exception {
        String sid = superDesign();
        // The config is still parsed into the session even though the reply is the registration
        // page, which is why widget 0 is w1 afterwards.
        String page = bi(sid, "bi_report", "&config=" + encode("{\"widgets\":[" + WIDGET + "]}"));
        assertTrue(page.contains("This server is not registered."));
        assertEquals("w1", session(sid).getBIReport().getWidgetName(0));
    }

    @Test
    public void biContentWritesEveryWidgetAndAMissingOrClosedSessionTimesOut() throws Exception {
        String sid = superDesign();
        session(sid).parseJSON(new JSONObject("{\"widgets\":[" + WIDGET + "," + WIDGET.replace("w1", "w2") + "]}"));
        String html = bi(sid, "bi_content", "&reportIndex=0");
        assertTrue(html, html.startsWith("<div class=\"sheet-container\">"));
        // Each widget shows Cid, and Cid's sum of 8 (1 + 7), once, so two widgets give two
        // matches. Splitting on a marker yields one more piece than there are matches.
        assertEquals(2, html.split(">Cid<").length - 1);
        assertEquals(2, html.split(">8<").length - 1);
        SessionDealWith.closeSession(sid);
        // After closeSession, the same session ID answers 404, and so does a request with no
        // sessionID at all.
        assertEquals(404, server.open(admin, "op=bi&cmd=bi_content&reportIndex=0&sessionID=" + sid).getResponseCode());
        assertEquals(404, server.open(admin, "op=bi&cmd=bi_content&reportIndex=0").getResponseCode());
    }

    @Test
    public void widgetSettingReplacesTheWidgetAndAnUserOfNoPackGetsNoPrivilege() throws Exception {
        String sid = superDesign();
        String html = bi(sid, "bi_widget_setting", "&config=" + encode(WIDGET));
        // The reply renders the widget's rows, and afterwards the report holds a single widget.
        assertTrue(html, html.contains(">Ann<") && html.contains(">10<") && html.contains(">Dan<"));
        assertEquals(1, session(sid).getBIReport().getWidgetsCount());
        String bob = server.login("bob", "b");
        // bob has no role, so no package covers the widget's tables for him.
        String bobSid = design(2);
        assertEquals("no_privilege", server.get(bob, "op=bi&cmd=bi_widget_setting&sessionID=" + bobSid + "&config=" + encode(WIDGET)));
    }

    @Test
    public void updateSessionKeepsTheSessionAlive() throws Exception {
        String sid = superDesign();
        long before = session(sid).getLastAccessTime();
        // The 5 ms pause lets the access time recorded by update_session be later than the one
        // read before.
        Thread.sleep(5);
        assertEquals("", dezi(sid, "update_session", ""));
        assertTrue(session(sid).getLastAccessTime() > before);
    }

    @Test
    public void addBIReportSavesNewAndUpdatesTheUsersOwnReports() throws Exception {
        String sid = superDesign();
        // An id given as the text null counts as a new report, and so does leaving id out, so
        // First and Second get different IDs.
        JSONObject first = new JSONObject(bi(sid, "module_addbireport", "&reportName=First&id=null&reportConfig=" + encode("{\"widgets\":[" + WIDGET + "]}")));
        JSONObject second = new JSONObject(bi(sid, "module_addbireport", "&reportName=Second&reportConfig=" + encode("{\"widgets\":[]}")));
        assertTrue(second.getLong("id") != first.getLong("id"));
        // Passing First's id updates that report in place and keeps its id.
        JSONObject renamed = new JSONObject(bi(sid, "module_addbireport", "&reportName=First2&id=" + first.getLong("id") + "&reportConfig=" + encode("{}")));
        assertEquals(first.getLong("id"), renamed.getLong("id"));
        String bob = server.login("bob", "b");
        // bob may not update the admin's report and gets 403; a reportConfig that is not JSON
        // gives 500.
        assertEquals(403, server.open(bob, "op=bi&cmd=module_addbireport&sessionID=" + design(2) + "&reportName=Mine&id=" + first.getLong("id")
                + "&reportConfig=%7B%7D").getResponseCode());
        assertEquals(500, server.open(admin, "op=bi&cmd=module_addbireport&sessionID=" + sid + "&reportName=Bad&reportConfig=nojson").getResponseCode());
    }

    @Test
    public void myReportListIsTheUsersReportsNewestFirst() throws Exception {
        String alice = server.login("alice", "a");
        String sid = design(1);
        server.get(alice, "op=bi&cmd=module_addbireport&sessionID=" + sid + "&reportName=Old&reportConfig=" + encode("{\"widgets\":[" + WIDGET + "]}"));
        // The pause makes New's save time later than Old's, so the newest-first order is decided.
        Thread.sleep(20);
        server.get(alice, "op=bi&cmd=module_addbireport&sessionID=" + sid + "&reportName=New&reportConfig=%7B%7D");
        JSONArray list = new JSONArray(server.get(alice, "op=bi_dezi&cmd=get_my_report_list"));
        assertEquals(2, list.length());
        assertEquals("New", list.getJSONObject(0).getString("reportName"));
        // Each entry's config is returned as nested JSON, so the widget name can be read from
        // inside it.
        assertEquals("w1", list.getJSONObject(1).getJSONObject("config").getJSONArray("widgets").getJSONObject(0).getString("name"));
        // bob has saved nothing and gets an empty list, and a request without any login gets 403.
        assertEquals("[]", server.get(server.login("bob", "b"), "op=bi_dezi&cmd=get_my_report_list"));
        assertEquals(403, server.open("op=bi_dezi&cmd=get_my_report_list").getResponseCode());
    }

    @Test
    public void removeBookAnswersNothingAndTimesOutWithoutSession() throws Exception {
        // Removing a book returns an empty body, and an unknown session gets 404.
        assertEquals("", bi(superDesign(), "bi_remove_bibook", "&id=w1"));
        assertEquals(404, server.open(admin, "op=bi&cmd=bi_remove_bibook&id=w1&sessionID=nosuch").getResponseCode());
    }

    @Test
    public void accessablePackagesAreThoseOfTheUsersRoles() throws Exception {
        // The super manager sees both packages, and alice sees only sales, with its two tables,
        // through role 5. bob and an unknown session both get [].
        JSONArray all = new JSONArray(dezi(superDesign(), "get_accessable_packages", ""));
        assertEquals(2, all.length());
        JSONArray alices = new JSONArray(dezi(design(1), "get_accessable_packages", ""));
        assertEquals(1, alices.length());
        assertEquals("sales", alices.getJSONObject(0).getString("package_name"));
        assertEquals(2, alices.getJSONObject(0).getInt("table_count"));
        assertEquals("[]", dezi(design(2), "get_accessable_packages", ""));
        assertEquals("[]", dezi("nosuch", "get_accessable_packages", ""));
    }

    @Test
    public void tablesOfOnePackageAndNoneOfAForbiddenOrUnknownPack() throws Exception {
        // CUSTOMER is listed first under its translated name Customers, and ORDERS second.
        JSONObject sales = new JSONObject(dezi(design(1), "get_accessable_tables_of_one_package", "&package_name=sales"));
        JSONArray tables = sales.getJSONArray("tables");
        assertEquals(2, tables.length());
        assertEquals("Customers", tables.getJSONObject(0).getString("table_name_text"));
        assertEquals("ORDERS", tables.getJSONObject(1).getString("table_name"));
        // alice asking for secret and anyone asking for a package that does not exist both get {}.
        assertEquals("{}", dezi(design(1), "get_accessable_tables_of_one_package", "&package_name=secret"));
        assertEquals("{}", dezi(superDesign(), "get_accessable_tables_of_one_package", "&package_name=none"));
    }

    @Test
    public void fieldsOfOneTableByType() throws Exception {
        JSONObject table = new JSONObject(dezi(design(1), "get_accessable_fields_of_one_table",
                "&package_name=sales&connection_name=h2&schema_name=PUBLIC&table_name=CUSTOMER&dbLink=null"));
        // Fields are grouped under field-type keys. CUSTOMER's two text columns, NAME and CITY,
        // fall under 1 and SINCE under 3, and each entry names its package.
        JSONObject fields = table.getJSONObject("fields");
        assertEquals(2, fields.getJSONArray("1").length());
        assertEquals("SINCE", fields.getJSONArray("3").getJSONObject(0).getString("field_name"));
        assertEquals("sales", fields.getJSONArray("1").getJSONObject(0).getString("package_name"));
        // A package the user cannot reach, or an unknown table, gives {}, and so does any request
        // from bob, who has no package.
        assertEquals("{}", dezi(design(1), "get_accessable_fields_of_one_table",
                "&package_name=secret&connection_name=h2&schema_name=null&table_name=NOPE"));
        assertEquals("{}", dezi(design(2), "get_accessable_fields_of_one_table",
                "&package_name=sales&connection_name=h2&schema_name=PUBLIC&table_name=CUSTOMER"));
    }

    @Test
    public void fieldsForTheDimensionPicker() throws Exception {
        JSONObject table = new JSONObject(dezi(superDesign(), "get_accessable_fields_4_dimension_picker",
                "&connection_name_of_dimension_field=h2&schema_name_of_dimension_field=PUBLIC&table_name_of_dimension_field=ORDERS"));
        // the foreign key CUSTOMER_ID is not offered
        JSONArray numbers = table.getJSONObject("fields").getJSONArray("0");
        // ORDERS offers two number fields, with AMOUNT second.
        assertEquals(2, numbers.length());
        assertEquals("AMOUNT", numbers.getJSONObject(1).getString("field_name"));
        // An unknown table still returns the fields wrapper, empty, while an unknown session
        // returns {}.
        assertEquals("{\"fields\":{}}", dezi(design(1), "get_accessable_fields_4_dimension_picker",
                "&connection_name_of_dimension_field=h2&schema_name_of_dimension_field=PUBLIC&table_name_of_dimension_field=NOPE"));
        assertEquals("{}", dezi("nosuch", "get_accessable_fields_4_dimension_picker", ""));
    }

    @Test
    public void searchFindsTablesAndFieldsOfTheUsersPacks() throws Exception {
        // The keyword am is matched without regard to case. It finds AMOUNT among the numbers and
        // NAME among the strings, but no table name contains it.
        JSONObject found = new JSONObject(dezi(superDesign(), "get_accessable_search_result", "&keyword=am"));
        assertEquals("AMOUNT", found.getJSONArray("numbers").getJSONObject(0).getString("field_name"));
        assertEquals("NAME", found.getJSONArray("strings").getJSONObject(0).getString("field_name"));
        assertEquals(0, found.getJSONArray("tables").length());
        // cust matches the CUSTOMER table for alice, and an unknown session gets {}.
        JSONObject tables = new JSONObject(dezi(design(1), "get_accessable_search_result", "&keyword=cust"));
        assertEquals(1, tables.getJSONArray("tables").length());
        assertEquals("{}", dezi("nosuch", "get_accessable_search_result", "&keyword=cust"));
    }

    @Test
    public void dimensionFieldValuesFollowRowRightsKeywordsAndRank() throws Exception {
        String sid = superDesign();
        // Plain values come back in ascending order, rank=1 reverses them, and the keyword AR
        // matches Paris regardless of case.
        assertEquals("Oslo,Paris,Rome", texts(values(sid, "c", CITY, 0, "")));
        assertEquals("Rome,Paris,Oslo", texts(values(sid, "c", CITY, 0, "&rank=1")));
        assertEquals("Paris", texts(values(sid, "c", CITY, 0, "&keyword=AR")));
        // With type 1 the SINCE values come back as years. Dan's null date adds no entry, which
        // leaves 2020 and 2021.
        assertEquals("2020年,2021年", texts(values(sid, "c", "{" + CUSTOMER + ",\"field_name\":\"SINCE\"}", 1, "")));
        assertEquals("第4季度,第3季度,第2季度,第1季度", texts(values(sid, "c", CITY, 2, "&rank=1")));
        // Type 3 lists months, and the first month's value is 0 rather than 1.
        JSONArray months = new JSONArray(values(sid, "c", CITY, 3, ""));
        assertEquals("1月份", months.getJSONObject(0).getString("text"));
        assertEquals("0", months.getJSONObject(0).getString("value"));
        // alice's row right limits the cities to Paris, bob gets no_privilege, and an unknown
        // session gets an empty body.
        assertEquals("Paris", texts(values(design(1), "c", CITY, 0, "")));
        assertEquals("no_privilege", values(design(2), "c", CITY, 0, ""));
        assertEquals("", values("nosuch", "c", CITY, 0, ""));
    }

    @Test
    public void controlValueNarrowsTheOtherControlsAndNotItself() throws Exception {
        String sid = superDesign();
        // c1 limits the cities to Paris and Oslo. Names asked for under another control, c2,
        // narrow to Ann, Cid and Dan, while c1's own values ignore its own filter.
        dezi(sid, "set_control_value", "&name=c1&config=" + encode("[" + CITY + "]") + "&value=" + encode("{\"type\":0,\"value\":[\"Paris\",\"Oslo\"]}"));
        assertEquals("Ann,Cid,Dan", texts(values(sid, "c2", NAME, 0, "")));
        assertEquals("Ann,Bob,Cid,Dan", texts(values(sid, "c1", NAME, 0, "")));
        // c3 adds SINCE in 2020 on top of c1: of Ann, Cid and Dan, only Ann joined in 2020.
        dezi(sid, "set_control_value", "&name=c3&config=" + encode("[{" + CUSTOMER + ",\"field_name\":\"SINCE\"}]") + "&value=" + encode("{\"type\":1,\"value\":[2020]}"));
        assertEquals("Ann", texts(values(sid, "c2", NAME, 0, "")));
        // After c1 is set to a value of type 99, the result is still only Ann. With c3 alone, Bob
        // (joined 2020-07-01) would also pass, so Bob is still excluded.
        dezi(sid, "set_control_value", "&name=c1&config=" + encode("[" + CITY + "]") + "&value=" + encode("{\"type\":99}"));
        assertEquals("Ann", texts(values(sid, "c2", NAME, 0, "")));
    }

    @Test
    public void generalControlValueIsATargetFilter() throws Exception {
        String sid = superDesign();
        // A general control takes a full target filter. CITY containing o keeps Rome and Oslo, so
        // the names are Bob and Dan.
        dezi(sid, "set_general_control_value", "&name=g&value=" + encode("{\"field_type\":1,\"type\":2,\"value\":\"o\",\"statistics_element\":" + CITY + "}"));
        assertEquals("Bob,Dan", texts(values(sid, "c", NAME, 0, "")));
    }

    @Test
    public void removeOrRenameAControl() throws Exception {
        String sid = superDesign();
        dezi(sid, "set_control_value", "&name=c1&config=" + encode("[" + CITY + "]") + "&value=" + encode("{\"type\":0,\"value\":[\"Rome\"]}"));
        // Renaming c1 to c2 moves the Rome filter with it. c1's values now show only Bob, while
        // c2, which owns the filter, is not narrowed by itself.
        dezi(sid, "remove_control", "&name=c2&oldName=c1&isRename=true");
        assertEquals("Bob", texts(values(sid, "c1", NAME, 0, "")));
        assertEquals("Ann,Bob,Cid,Dan", texts(values(sid, "c2", NAME, 0, "")));
        // Removing c2 drops its filter for every control.
        dezi(sid, "remove_control", "&name=c2");
        assertEquals("Ann,Bob,Cid,Dan", texts(values(sid, "c1", NAME, 0, "")));
    }

    @Test
    public void clearAllControls() throws Exception {
        String sid = superDesign();
        dezi(sid, "set_control_value", "&name=c1&config=" + encode("[" + CITY + "]") + "&value=" + encode("{\"type\":0,\"value\":[\"Rome\"]}"));
        // Rome leaves only Bob, and the name filter on a removes him too, so no names remain until
        // clear_control_all, which answers with an empty body.
        dezi(sid, "set_general_control_value", "&name=g&value=" + encode("{\"field_type\":1,\"type\":2,\"value\":\"a\",\"statistics_element\":" + NAME + "}"));
        assertEquals("", texts(values(sid, "c", NAME, 0, "")));
        assertEquals("", dezi(sid, "clear_control_all", ""));
        assertEquals("Ann,Bob,Cid,Dan", texts(values(sid, "c", NAME, 0, "")));
    }

    @Test
    public void bindWidgetValueIsADimensionOrTargetDrill() throws Exception {
        String sid = superDesign();
        // A list value gives a dimension drill and an object that names a target gives a target
        // drill. A config with no widget_value stores nothing.
        dezi(sid, "set_bind_widget_value", "&config=" + encode("{\"widget_name\":\"w1\",\"widget_value\":[{\"Name\":\"Ann\"}]}"));
        assertEquals("com.fr.bi.cube.engine.store.filter.FilterDimensionForDrill", session(sid).getBindWidgetValue("w1").getClass().getName());
        dezi(sid, "set_bind_widget_value", "&config=" + encode("{\"widget_name\":\"w2\",\"widget_value\":{\"name_of_target\":\"Sum\",\"value\":[]}}"));
        assertEquals("com.fr.bi.cube.engine.store.filter.FilterTargetForDrill", session(sid).getBindWidgetValue("w2").getClass().getName());
        dezi(sid, "set_bind_widget_value", "&config=" + encode("{\"widget_name\":\"w3\"}"));
        assertNull(session(sid).getBindWidgetValue("w3"));
    }

    @Test
    public void widgetRemoveDropsTheWidgetAndItsDrill() throws Exception {
        String sid = superDesign();
        session(sid).parseJSON(new JSONObject("{\"widgets\":[" + WIDGET + "," + WIDGET.replace("w1", "w2") + "]}"));
        dezi(sid, "set_bind_widget_value", "&config=" + encode("{\"widget_name\":\"w1\",\"widget_value\":[{\"Name\":\"Ann\"}]}"));
        // Removing w1 also drops its drill, while w2 and the session itself stay.
        dezi(sid, "widget_remove", "&widgetName=w1");
        assertEquals(1, session(sid).getBIReport().getWidgetsCount());
        assertEquals("w2", session(sid).getBIReport().getWidgetName(0));
        assertNull(session(sid).getBindWidgetValue("w1"));
        assertNotNull(session(sid));
    }

    @Test
    public void checkNextPageOfAPagedWidget() throws Exception {
        String sid = superDesign();
        // The replace adds page 1 to WIDGET. Its four names fit on one page, so there is no next
        // page.
        bi(sid, "bi_widget_setting", "&config=" + encode(WIDGET.replace("\"type\":0,", "\"type\":0,\"page\":1,")));
        assertEquals("false", dezi(sid, "check_next_page", "&widgetName=w1"));
        // A request with an unknown session gets 404.
        assertEquals(404, server.open(admin, "op=bi_dezi&cmd=check_next_page&widgetName=w1&sessionID=nosuch").getResponseCode());
    }
}
