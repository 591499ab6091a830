/*
 * Starts one test server for the whole class in a temporary folder, seeded with config files and
 * an H2 in-memory database, then sends each ad hoc command as a request and checks the exact JSON,
 * HTML or HTTP status it returns. All tests share the server and its files, and two of them
 * rewrite datasource.xml and customreg.xml. The analysis-cell tests first open cross.xml in view
 * mode to get a session id, then query cells by column and row of the expanded sheet.
 */
package com.fr.adhoc.web.core.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.start.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.fr.start.TestServer.encode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 即席分析的命令(op=adhoc, 和op=fs的ac_init_analysispane), 从启动类请求;
 * 数据在H2内存库的CUSTOMERS和ORDERS两张表里, 即席数据集定义在datasource.xml.
 */
public class ADHOCServiceTest {

    /**
     * Named in-memory database; the setup SQL and the "test" connection in datasource.xml must use
     * this same URL to see the same tables.
     */
    private static final String URL = "jdbc:h2:mem:adhoc_test;DB_CLOSE_DELAY=-1";

    /**
     * As a class rule the folder exists before startServer runs and is removed after stopServer.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // 内存库在连接都关闭后仍在(DB_CLOSE_DELAY=-1)
        TestServer.sql(URL, "CREATE TABLE CUSTOMERS(ID INT PRIMARY KEY, NAME VARCHAR(20), SCORE DOUBLE)",
                "INSERT INTO CUSTOMERS VALUES (1, 'Ann', NULL), (2, 'Bob', 7.5)",
                "CREATE TABLE ORDERS(ID INT PRIMARY KEY, CUSTOMER_ID INT, AMOUNT DECIMAL(10, 2))",
                "INSERT INTO ORDERS VALUES (1, 1, 10), (2, 2, 20), (3, 1, 30), (4, 2, 40), (5, 1, 50), (6, 2, 60)",
                "CREATE VIEW BIG_ORDERS AS SELECT * FROM ORDERS WHERE AMOUNT > 30");
        server = new TestServer(env.getRoot());
        // The admin account here is the one the analysis-pane tests log in with.
        server.write("resources/privilege.xml", "<PrivilegeManager><RootManager name=\"admin\" password=\"root\"/></PrivilegeManager>");
        server.write("resources/customreg.xml", "<CustomRegManager><SortReg name=\"Regions\">East,West</SortReg>"
                + "<SortReg name=\"Products\">Pen,Ink</SortReg></CustomRegManager>");
        // Two connections, one with a driver class that does not exist for the failure cases; two
        // server data sets; and four ad hoc entries: an SQL join, one built on the customers data
        // set, an SQL entry returning no rows, and one with a non-ASCII name over the orders data
        // set.
        server.write("resources/datasource.xml", "<DatasourceManager><ConnectionMap>"
                + "<Connection name=\"test\"><JDBC driver=\"org.h2.Driver\" url=\"" + URL + "\" user=\"sa\" password=\"\"/></Connection>"
                + "<Connection name=\"broken\"><JDBC driver=\"no.such.Driver\" url=\"jdbc:none\" user=\"\" password=\"\"/></Connection>"
                + "</ConnectionMap><TableDataMap>"
                + "<TableData name=\"customers\"><DBTableData><NameConnection name=\"test\"/><Query>SELECT * FROM CUSTOMERS ORDER BY ID</Query></DBTableData></TableData>"
                + "<TableData name=\"orders\"><DBTableData><NameConnection name=\"test\"/><Query>SELECT ID, AMOUNT FROM ORDERS ORDER BY ID</Query></DBTableData></TableData>"
                + "</TableDataMap><ADHOCMap>"
                + "<ADHOC name=\"Orders\"><ADHOCSQLTableData connection=\"test\" description=\"All orders\">"
                + "<Query>SELECT O.ID, C.NAME, O.AMOUNT FROM ORDERS O JOIN CUSTOMERS C ON O.CUSTOMER_ID = C.ID ORDER BY O.ID</Query></ADHOCSQLTableData></ADHOC>"
                + "<ADHOC name=\"Customers\"><ADHOCTableData tableData=\"customers\" description=\"Who buys\"/></ADHOC>"
                + "<ADHOC name=\"Empty\"><ADHOCSQLTableData connection=\"test\"><Query>SELECT ID, NAME FROM CUSTOMERS WHERE 1 = 0</Query></ADHOCSQLTableData></ADHOC>"
                + "<ADHOC name=\"\u65e7\"><ADHOCTableData tableData=\"orders\"/></ADHOC>"
                + "</ADHOCMap></DatasourceManager>");
        // Regions run down column A from A2 and products across row 1 from B1, with amounts in B2
        // under both; expanded, East gets Pen 1 and Ink 2, and West gets Pen 3.
        server.write("reportlets/cross.xml", "<WorkBook xmlVersion=\"1\"><TableDataMap><TableData name=\"sales\"><EmbeddedTableData>"
                + "<Columns>REGION,PRODUCT,AMOUNT</Columns><R>East,Pen,1</R><R>East,Ink,2</R><R>West,Pen,3</R></EmbeddedTableData></TableData></TableDataMap>"
                + "<Report name=\"Sales\"><C c=\"0\" r=\"0\">Region</C><C c=\"1\" r=\"0\" ds=\"sales\" column=\"PRODUCT\" dir=\"right\"/>"
                + "<C c=\"0\" r=\"1\" ds=\"sales\" column=\"REGION\"/>"
                + "<C c=\"1\" r=\"1\" ds=\"sales\" column=\"AMOUNT\" left=\"A2\" up=\"B1\" dir=\"none\"/></Report></WorkBook>");
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        FSConfig.getInstance().getControl().close();
    }

    @Test
    public void dataNamesGiveTypeAndIcon() throws Exception {
        // Entries come in datasource.xml order: Orders is an SQL entry and Customers a data-set
        // entry, which decides value and icon.
        JSONArray ja = new JSONArray(server.get("op=adhoc&cmd=ac_get_data_name"));
        assertEquals("{\"icon\":\"adhoc-sql-icon\",\"text\":\"Orders\",\"value\":\"sql\"}", ja.getJSONObject(0).toString());
        assertEquals("{\"icon\":\"adhoc-tabledata-icon\",\"text\":\"Customers\",\"value\":\"tabledata\"}", ja.getJSONObject(1).toString());
    }

    @Test
    public void dataDetailShowsAtMostFiveValuesPerColumn() throws Exception {
        // Orders has six rows, but each column lists its name and then only five values: amount 60
        // of order 6 is dropped, and names alternate Ann, Bob as the customer ids do.
        JSONObject jo = new JSONObject(server.get("op=adhoc&cmd=ac_data_detail&dataname=Orders"));
        assertEquals("All orders", jo.getString("description"));
        assertEquals("[[\"ID\",1,2,3,4,5],[\"NAME\",\"Ann\",\"Bob\",\"Ann\",\"Bob\",\"Ann\"],[\"AMOUNT\",10,20,30,40,50]]",
                jo.getJSONArray("tabledata").toString());
    }

    @Test
    public void dataDetailOfAnUnknownOrEmptyNameFails() throws Exception {
        // A dataname matching no entry, including an empty one, ends as a server error, not an
        // empty result.
        assertEquals(500, server.open("op=adhoc&cmd=ac_data_detail&dataname=Nope").getResponseCode());
        assertEquals(500, server.open("op=adhoc&cmd=ac_data_detail&dataname=").getResponseCode());
    }

    @Test
    public void dataFieldsOfAServerDataSetView() throws Exception {
        // Customers is built on the customers data set, so its fields are that query's columns.
        assertEquals("[{\"text\":\"ID\",\"value\":\"ID\"},{\"text\":\"NAME\",\"value\":\"NAME\"},{\"text\":\"SCORE\",\"value\":\"SCORE\"}]",
                server.get("op=adhoc&cmd=ac_data_field&viewname=Customers"));
        // Without viewname the reply body is empty.
        assertEquals("", server.get("op=adhoc&cmd=ac_data_field"));
    }

    @Test
    public void viewListGivesTheColumnNames() throws Exception {
        // The columns of the Orders SQL in select order, names only.
        assertEquals("[\"ID\",\"NAME\",\"AMOUNT\"]", server.get("op=adhoc&cmd=view_ac_list&viewname=Orders"));
    }

    @Test
    public void removeDataTakesTheCJKFormAndSaves() throws Exception {
        // The name goes in as a bracketed code-point form and is matched to the non-ASCII entry;
        // the reply is empty on success.
        assertEquals("", server.get("op=adhoc&cmd=remove_ac_data&dataname=" + encode("[65e7]")));
        assertFalse(server.get("op=adhoc&cmd=ac_get_data_name").contains("\u65e7"));
        String saved = server.read("resources/datasource.xml");
        assertFalse(saved.contains("\u65e7"));
        // The saved file keeps the other entries, writing description before connection, and keeps
        // the orders data set the removed entry used.
        assertTrue(saved.contains("<ADHOC name=\"Orders\"><ADHOCSQLTableData description=\"All orders\" connection=\"test\"><Query>SELECT O.ID"));
        assertTrue(saved.contains("<TableData name=\"orders\">"));
    }

    @Test
    public void previewOfAServerDataSet() throws Exception {
        // A server data set, not an ad hoc entry; Ann's NULL score comes out as an empty cell.
        JSONObject jo = new JSONObject(server.get("op=adhoc&cmd=priview_ac_datasource&dataname=customers"));
        assertEquals("[{\"display\":\"ID\",\"name\":\"ID\"},{\"display\":\"NAME\",\"name\":\"NAME\"},{\"display\":\"SCORE\",\"name\":\"SCORE\"}]",
                jo.getJSONArray("colModel").toString());
        assertEquals("<table><tr><td>1</td><td>Ann</td><td></td></tr><tr><td>2</td><td>Bob</td><td>7.5</td></tr></table>", jo.getString("content"));
    }

    @Test
    public void previewOfAnUnknownDataSetShowsTheEscapedName() throws Exception {
        JSONObject jo = new JSONObject(server.get("op=adhoc&cmd=priview_ac_datasource&dataname=" + encode("<b>")));
        assertEquals("[{\"display\":\"Error\",\"name\":\"Error\"}]", jo.getJSONArray("colModel").toString());
        // The unknown name is echoed HTML-escaped inside a single Error column, so markup in it
        // shows as text.
        assertEquals("<table><tr><td>can't find tabledata:&lt;b&gt;</td></tr></table>", jo.getString("content"));
        // An empty dataname gives an empty body instead of the error table.
        assertEquals("", server.get("op=adhoc&cmd=priview_ac_datasource&dataname="));
    }

    @Test
    public void tableDataNames() throws Exception {
        // Only the server data sets, in file order; ad hoc entries are not listed.
        assertEquals("[{\"text\":\"customers\",\"value\":\"customers\"},{\"text\":\"orders\",\"value\":\"orders\"}]",
                server.get("op=adhoc&cmd=ac_tabledata_name"));
    }

    @Test
    public void datasourceNames() throws Exception {
        // Both connections are listed, including the one that cannot connect, so listing does not
        // depend on connecting.
        assertEquals("[{\"text\":\"test\",\"value\":\"test\"},{\"text\":\"broken\",\"value\":\"broken\"}]",
                server.get("op=adhoc&cmd=get_ac_datasource_name"));
    }

    @Test
    public void tableNamesOfAConnectionLeaveOutTheSystemTables() throws Exception {
        // Only user tables in schema PUBLIC: the view BIG_ORDERS and H2's own system tables are
        // left out.
        assertEquals("[{\"schema\":\"PUBLIC\",\"text\":\"CUSTOMERS\",\"value\":\"CUSTOMERS\"},{\"schema\":\"PUBLIC\",\"text\":\"ORDERS\",\"value\":\"ORDERS\"}]",
                server.get("op=adhoc&cmd=ac_table_name&datalink=test"));
        // Without datalink the result is an empty array.
        assertEquals("[]", server.get("op=adhoc&cmd=ac_table_name"));
    }

    @Test
    public void tablesViewsAndProceduresAsATree() throws Exception {
        // Three groups, table, view and procedure, each labelled with the connection name.
        JSONArray ja = new JSONArray(server.get("op=adhoc&cmd=ac_table_produces&datalink=test"));
        assertEquals(3, ja.length());
        // Tables get ids 1 and 2; the group itself has id -3 and starts expanded.
        assertEquals("{\"ChildNodes\":[{\"text\":\"CUSTOMERS\",\"id\":1,\"complete\":true},{\"text\":\"ORDERS\",\"id\":2,\"complete\":true}],"
                + "\"isexpand\":true,\"hasChildren\":true,\"id\":-3,\"text\":\"test-Table\"}", ja.getJSONObject(0).toString());
        assertEquals("test-View", ja.getJSONObject(1).getString("text"));
        assertEquals("BIG_ORDERS", ja.getJSONObject(1).getJSONArray("ChildNodes").getJSONObject(0).getString("text"));
        // ids run on across the groups: the view does not take ORDERS' id
        assertEquals(3, ja.getJSONObject(1).getJSONArray("ChildNodes").getJSONObject(0).getInt("id"));
        assertEquals("test-Procedure", ja.getJSONObject(2).getString("text"));
        // 连不上的数据连接: 每一类都出错, 记下后跳过
        assertEquals("[]", server.get("op=adhoc&cmd=ac_table_produces&datalink=broken"));
    }

    @Test
    public void formatRegsMatchTheirOwnFormats() throws Exception {
        // Each entry pairs a regular expression with sample formats; every sample must match its
        // own expression, and the assertion message names the failing one.
        JSONArray ja = new JSONArray(server.get("op=adhoc&cmd=ac_format_reg"));
        assertEquals(4, ja.length());
        for (int i = 0; i < ja.length(); i++) {
            JSONArray formats = ja.getJSONObject(i).getJSONArray("formats");
            for (int j = 0; j < formats.length(); j++) {
                assertTrue(formats.getString(j), formats.getString(j).matches(ja.getJSONObject(i).getString("reg")));
            }
        }
    }

    @Test
    public void previewFormatFormatsTheSample() throws Exception {
        // Category 0 with "#,##0.00" gives 1,234.57, and category 2 with "0.0%" gives 12.3%.
        assertEquals("1,234.57", server.get("op=adhoc&cmd=ac_preivew_format&formatContents=0&formatText=" + encode("#,##0.00")));
        assertEquals("12.3%", server.get("op=adhoc&cmd=ac_preivew_format&formatContents=2&formatText=" + encode("0.0%")));
        // 不是百分比的样式, 没有的类
        assertEquals(500, server.open("op=adhoc&cmd=ac_preivew_format&formatContents=2&formatText=" + encode("#,##0")).getResponseCode());
        assertEquals(500, server.open("op=adhoc&cmd=ac_preivew_format&formatContents=7&formatText=0").getResponseCode());
    }

    @Test
    public void removeCustomRegSaves() throws Exception {
        // Removes one custom sort list by name and rewrites customreg.xml with the rest.
        assertEquals("{\"status\":\"success\"}", server.get("op=adhoc&cmd=ac_remove_customreg&removeregname=Regions"));
        String saved = server.read("resources/customreg.xml");
        assertFalse(saved.contains("Regions"));
        assertTrue(saved.contains("<SortReg name=\"Products\">Pen,Ink</SortReg>"));
    }

    @Test
    public void chartTypesAreAtMostFive() throws Exception {
        // Exactly five chart types come back, Column first.
        JSONArray ja = new JSONArray(server.get("op=adhoc&cmd=ac_chart_type"));
        assertEquals(5, ja.length());
        assertEquals("{\"text\":\"Column\",\"value\":\"column\"}", ja.getJSONObject(0).toString());
    }

    @Test
    public void analysisPaneOfASQLViewTakesNumbersFromTheMetadata() throws Exception {
        // Logs in as admin through request parameters; addjs holds a double quote that must come
        // out as &quot; in the script tag.
        String page = server.get("op=fs&cmd=ac_init_analysispane&viewname=Orders&addjs=" + encode("a\".js") + "&fr_username=admin&fr_password=root");
        // For an SQL entry isNumber follows the column types of the query: ID and AMOUNT are
        // numeric, NAME is not.
        assertTrue(page.contains("colnames: [{\"isNumber\":true,\"text\":\"ID\",\"value\":\"ID\"},"
                + "{\"isNumber\":false,\"text\":\"NAME\",\"value\":\"NAME\"},{\"isNumber\":true,\"text\":\"AMOUNT\",\"value\":\"AMOUNT\"}]"));
        assertTrue(page.contains("<p id=\"adhoc-description\">All orders</p>"));
        // needTitle is true when the parameter is absent.
        assertTrue(page.contains("needTitle: true"));
        assertTrue(page.contains("<script type=\"text/javascript\" src=\"a&quot;.js\"></script>"));
    }

    @Test
    public void analysisPaneOfOtherViewsTakesNumbersFromTheFirstValue() throws Exception {
        // needTitle=FALSE in upper case still turns the title off.
        String page = server.get("op=fs&cmd=ac_init_analysispane&viewname=Customers&needTitle=FALSE&fr_username=admin&fr_password=root");
        // SCORE counts as a number although Ann's row, the first, has NULL there, so a NULL does
        // not decide it.
        assertTrue(page.contains("{\"isNumber\":false,\"text\":\"NAME\",\"value\":\"NAME\"},{\"isNumber\":true,\"text\":\"SCORE\",\"value\":\"SCORE\"}]"));
        assertTrue(page.contains("needTitle: false"));
    }

    @Test
    public void analysisPaneOfAnUnknownOrEmptyView() throws Exception {
        String page = server.get("op=fs&cmd=ac_init_analysispane&viewname=Nope&fr_username=admin&fr_password=root");
        // An unknown view gives an empty column list and an empty description rather than an
        // error.
        assertTrue(page.contains("colnames: [],"));
        assertTrue(page.contains("<p id=\"adhoc-description\"></p>"));
        page = server.get("op=fs&cmd=ac_init_analysispane&viewname=Empty&fr_username=admin&fr_password=root");
        // The Empty entry has no rows, yet its columns still get isNumber, as it is an SQL entry.
        assertTrue(page.contains("colnames: [{\"isNumber\":true,\"text\":\"ID\",\"value\":\"ID\"},{\"isNumber\":false,\"text\":\"NAME\",\"value\":\"NAME\"}]"));
        // Without login parameters the pane is refused with 401.
        assertEquals(401, server.open("op=fs&cmd=ac_init_analysispane&viewname=Orders").getResponseCode());
    }

    @Test
    public void groupColumnOfAnAnalysisCell() throws Exception {
        String sessionID = openAnalysis();
        // Cells are addressed in the expanded sheet: column 0, row 2 is the West cell from A2, and
        // column 2, row 1 is East's Ink amount from B2.
        assertEquals("{\"name\":\"REGION\"}", analysisCell("get_group_colName", sessionID, 0, 2));
        assertEquals("{\"name\":\"AMOUNT\"}", analysisCell("get_group_colName", sessionID, 2, 1));
        // 标题格不是分组格
        assertEquals("", analysisCell("get_group_colName", sessionID, 0, 0));
    }

    @Test
    public void sortParentsOfAnAnalysisCell() throws Exception {
        String sessionID = openAnalysis();
        // Column 2, row 2 is an amount cell from B2, whose parents are A2 and B1; the East cell
        // from A2 has none, and a position outside the sheet also gives an empty object.
        assertEquals("{\"left\":\"A2\",\"up\":\"B1\"}", analysisCell("get_sort_parent", sessionID, 2, 2));
        assertEquals("{}", analysisCell("get_sort_parent", sessionID, 0, 1));
        assertEquals("{}", analysisCell("get_sort_parent", sessionID, 9, 9));
    }

    @Test
    public void analysisCellsOfAMissingSession() throws Exception {
        // An unknown session id and a missing one both give 404.
        assertEquals(404, server.open("op=adhoc&cmd=get_group_colName&sessionID=none&col=0&row=1").getResponseCode());
        assertEquals(404, server.open("op=adhoc&cmd=get_sort_parent&col=0&row=1").getResponseCode());
    }

    /**
     * 以数据分析(op=view)打开cross.xml, 返回会话id
     */
    private static String openAnalysis() throws Exception {
        // The page must show the expanded East row before the session id is read from it.
        String page = server.get("reportlet=cross.xml&op=view");
        assertTrue(page, page.contains("<td>East</td><td>1</td><td>2</td>"));
        // The id is the text after "sessionID: ", 11 characters long, up to the next closing
        // paragraph tag.
        return page.substring(page.indexOf("sessionID: ") + 11, page.indexOf("</p>", page.indexOf("sessionID: ")));
    }

    private static String analysisCell(String cmd, String sessionID, int col, int row) throws Exception {
        // Builds the cell query from the command, session id, column and row.
        return server.get("op=adhoc&cmd=" + cmd + "&sessionID=" + sessionID + "&col=" + col + "&row=" + row);
    }
}
