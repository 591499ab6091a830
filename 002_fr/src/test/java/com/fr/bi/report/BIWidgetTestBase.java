/*
 * Before each test, it writes an H2 database and the XML config of a report environment into a
 * fresh temporary folder. It then points the platform at that environment and rebuilds the cube,
 * so every test starts from the same seven orders of four customers. Subclasses register a widget
 * from its JSON in the session's report, compute its workbook and flatten the first block into
 * comma-joined rows. They compare those rows with the same figures from plain SQL through query()
 * and format(). The url, session and sessionID fields are set here, and subclasses may replace
 * them before computing.
 */
package com.fr.bi.report;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.bi.cube.engine.CubeManager;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.log.BILogManager;
import com.fr.bi.report.widget.BIWidget;
import com.fr.bi.util.BIWidgetUtils;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.main.bianalysis.BIAnalyResultWorkBook;
import com.fr.main.impl.BIWorkBook;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.poly.ResultECBlock;
import com.fr.web.core.SessionDealWith;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 两张关联的H2表建成魔方,组件按设计面板的json解析,在直接建的BI会话里算
 */
public abstract class BIWidgetTestBase {

    /**
     * Holds both the environment and the database file, and is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JDBC URL of the file-based H2 database under the temporary root, used by the environment's
     * connection and by sql() and query().
     */
    protected String url;
    protected String sessionID;
    /**
     * widget() stores widgets in this session's report while compute() runs under sessionID, so a
     * subclass that swaps users must change both.
     */
    protected BIDesignSessionIDInfo session;

    /**
     * JSON fragments naming each table, reused in widget JSON and in RELATION.
     */
    protected static final String CUSTOMER = "\"connection_name\":\"h2\",\"schema_name\":\"PUBLIC\",\"table_name\":\"CUSTOMER\"";
    protected static final String ORDERS = "\"connection_name\":\"h2\",\"schema_name\":\"PUBLIC\",\"table_name\":\"ORDERS\"";
    /**
     * Links CUSTOMER.ID to ORDERS.CUSTOMER_ID, the same relation that is written to
     * bi_connection.xml.
     */
    protected static final String RELATION = "\"target_relation\":[{\"primaryKey\":{" + CUSTOMER + ",\"field_name\":\"ID\"},\"foreignKey\":{" + ORDERS + ",\"field_name\":\"CUSTOMER_ID\"}}]";

    /**
     * SQL里的ORDERS按魔方存的样子:数值的空值存为0
     */
    protected static final String ORDERS_AS_CUBE = "(select ID, CUSTOMER_ID, coalesce(AMOUNT, 0) AMOUNT, ODATE from ORDERS)";

    /**
     * 自定义角色5的用户只看Paris的数据
     */
    protected static final String ROW_RIGHT = "[{\"field_type\":1,\"type\":0,\"value\":[\"Paris\"],\"statistics_element\":{" + CUSTOMER + ",\"field_name\":\"CITY\"," + RELATION + "}}]";

    @Before
    public void buildCube() throws Exception {
        File env = tmp.newFolder("env");
        new File(env, "resources").mkdirs();
        url = "jdbc:h2:" + new File(tmp.getRoot(), "data").getAbsolutePath();
        // The data holds a customer with no date (ID 4), an order with no date (13) and one with
        // no amount (16), and two customers in Paris (IDs 1 and 3).
        sql("create table CUSTOMER(ID INT, NAME VARCHAR(20), CITY VARCHAR(20), SINCE DATE)",
                "create table ORDERS(ID INT, CUSTOMER_ID INT, AMOUNT DOUBLE, ODATE DATE)",
                "insert into CUSTOMER values (1,'Ann','Paris',DATE '2020-01-05'),(2,'Bob','Rome',DATE '2020-07-01'),(3,'Cid','Paris',DATE '2021-03-01'),(4,'Dan','Oslo',null)",
                "insert into ORDERS values (10,1,5.5,DATE '2022-01-01'),(11,1,4.5,DATE '2022-01-20'),(12,2,10,DATE '2022-02-01'),(13,3,1,null),"
                        + "(14,3,7,DATE '2023-05-01'),(15,4,2,DATE '2023-05-02'),(16,2,null,DATE '2023-06-01')");
        // The connection name h2 matches connection_name in the table fragments.
        write(env, "datasource.xml", "<DatasourceManager><ConnectionMap><Connection name=\"h2\"><JDBC driver=\"org.h2.Driver\" url=\""
                + url + "\" user=\"sa\" password=\"\"/></Connection></ConnectionMap></DatasourceManager>");
        write(env, "bi_connection.xml", "<BIConnectionManager><Relation>"
                + "<Primary connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"CUSTOMER\" field_name=\"ID\"/>"
                + "<Foreign connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"ORDERS\" field_name=\"CUSTOMER_ID\"/></Relation></BIConnectionManager>");
        // The role filter goes into an XML attribute, so its quotes are escaped as &quot;.
        write(env, "bi_busipack.xml", "<BIBusiPackManager><used><BIBusiPack name=\"sales\"><Connection name=\"h2\">"
                + "<BIBusiTable connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"CUSTOMER\"/>"
                + "<BIBusiTable connection_name=\"h2\" schema_name=\"PUBLIC\" table_name=\"ORDERS\"/>"
                + "</Connection><RA><Role type=\"1\" roleId=\"5\" filter=\"" + ROW_RIGHT.replace("\"", "&quot;") + "\"/></RA></BIBusiPack></used><generating/><waiting/><infor updatehour=\"3\" frequency=\"0\"/></BIBusiPackManager>");
        FRContext.setCurrentEnv(new Env(env.getAbsolutePath()));
        rebuild();
        // Starts as the super manager; subclasses may replace it with another user's session.
        session = new BIDesignSessionIDInfo("127.0.0.1", null, UserControl.getInstance().getSuperManagerID());
        sessionID = SessionDealWith.generateSessionID(session);
    }

    /**
     * 整个重建魔方,等它建完可用
     */
    protected void rebuild() throws Exception {
        // t0 marks the start, so an end time logged by an earlier build is not taken as this one.
        long t0 = System.currentTimeMillis();
        BIBusiPackManager.getInstance().startForceGenerateCubes();
        CubeManager.getCubeManager().generateCubes(true, false);
        // Waits at most 600 × 20 ms = 12 s for the log's end time to reach t0, then moves on
        // either way.
        for (int i = 0; i < 600 && BILogManager.getInstance().createJSON().getLong("end") < t0; i++) {
            Thread.sleep(20);
        }
        // This loop has no bound: a build that never reaches status 2 blocks until the test's own
        // timeout, if it has one.
        while (CubeManager.getCubeManager().getStatue() != 2) {
            Thread.sleep(20);
        }
    }

    protected void sql(String... statements) throws Exception {
        // Runs the statements in order through one statement object against the test database.
        Connection c = DriverManager.getConnection(url, "sa", "");
        Statement s = c.createStatement();
        for (String statement : statements) {
            s.execute(statement);
        }
        c.close();
    }

    /**
     * 查询结果逐行, 每行各列用","连起来
     */
    protected List<String> query(String sql) throws Exception {
        Connection c = DriverManager.getConnection(url, "sa", "");
        ResultSet rs = c.createStatement().executeQuery(sql);
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // Each value goes through format(), so SQL doubles such as 10.0 print as 10.
                sb.append(i > 1 ? "," : "").append(format(rs.getObject(i)));
            }
            rows.add(sb.toString());
        }
        c.close();
        return rows;
    }

    /**
     * Whole values print without decimals: 18.0 gives "18" and 5.5 gives "5.5"; NaN fails the
     * equality and prints as "NaN". Non-numbers, null included, go through String.valueOf.
     */
    protected static String format(Object v) {
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return String.valueOf(v);
    }

    private static void write(File env, String name, String text) throws Exception {
        // Writes UTF-8 into env/resources, which must already exist.
        Writer w = new OutputStreamWriter(new FileOutputStream(new File(env, "resources/" + name)), "UTF-8");
        w.write(text);
        w.close();
    }

    protected BIWidget widget(String json) throws Exception {
        // Parsed as the super manager; the widget then replaces the report's widget with the same
        // name, so this must run before compute() for that widget.
        BIWidget widget = BIWidgetUtils.parseWidget(new JSONObject(json), UserControl.getInstance().getSuperManagerID());
        session.getBIReport().setWidget(session.getBIReport().getWidgetIndexByName(widget.getWidgetName()), widget);
        return widget;
    }

    /**
     * 组件的工作簿算出的块
     */
    protected ResultECBlock compute(BIWidget widget) {
        return (ResultECBlock) computeBlock(widget);
    }

    protected ResultBlock computeBlock(BIWidget widget) {
        // createWorkBook uses the current sessionID, so a swapped session takes effect here.
        BIWorkBook book = (BIWorkBook) widget.createWorkBook(sessionID);
        BIAnalyResultWorkBook result = (BIAnalyResultWorkBook) book.execute4BI(new HashMap());
        // Only the first block of the first report is returned.
        return result.getBIAnalyReport(0).getBlock(0);
    }

    /**
     * 块里的格子逐行,每行各格的文字用","连起来
     */
    protected static List<String> rows(ResultECBlock block) {
        List<String> rows = new ArrayList<String>();
        for (int r = 0; r < block.getRowCount(); r++) {
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < block.getColumnCount(); c++) {
                CellElement cell = block.getCellElement(c, r);
                // A cell is added only at the row and column it reports as its own, so a cell
                // returned for other positions is not repeated, and empty positions add nothing.
                if (cell != null && cell.getRow() == r && cell.getColumn() == c) {
                    // CBCell text comes from toString(), and other cells give their value.
                    sb.append(sb.length() > 0 ? "," : "").append(cell instanceof CBCell ? cell.toString() : String.valueOf(cell.getValue()));
                }
            }
            rows.add(sb.toString());
        }
        return rows;
    }
}
