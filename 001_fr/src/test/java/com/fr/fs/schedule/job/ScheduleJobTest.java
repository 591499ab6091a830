/*
 * Runs the scheduling jobs against a throwaway server and an H2 database, then checks what they
 * leave behind: result files under schedule/<task>/<day>/<time>, mail caught by a local SMTP
 * listener, and rows copied into tables. start() writes the mail, datasource, SAP and reportlet
 * configuration, creates the demo tables and inserts the task rows before the server starts, so
 * the scheduler sees them at startup. Only task 1 has a trigger that fires every second. The other
 * tasks share the NEVER trigger and are driven by run(), which calls a job directly with a fixed
 * fire time.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.report.elementcase.ElementCase;
import com.fr.schedule.entry.ScheduleManager;
import com.fr.start.TestServer;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobExecutionContext;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 库中的定时任务: 启动时排进调度器按触发器执行; 其余的任务直接执行各JOB.
 */
public class ScheduleJobTest {

    /**
     * The temporary folder is the server's environment root; the demo database and every result
     * directory live under it.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static TestServer server;
    private static TestServer.MailListener smtp;
    /**
     * Quartz cron fields are second, minute, hour, day, month, weekday and year, so this fires
     * once far in the future, and tasks on trigger 2 do not run by themselves during a test.
     */
    private static final String NEVER = "0 0 0 1 1 ? 2099";
    /**
     * The month argument of GregorianCalendar is zero-based. run() passes this instant as the
     * scheduled fire time, and both the day/time directory built at the end of run() and the
     * triggerTime in savedResultOpensAsPage must match it.
     */
    private static final Date FIRE = new GregorianCalendar(2026, 0, 2, 3, 4).getTime();

    @BeforeClass
    public static void start() throws Exception {
        smtp = new TestServer.MailListener();
        server = new TestServer(env.getRoot());
        // rows() opens the same path, so the tests read the tables the jobs write.
        String demo = "jdbc:h2:" + new File(env.getRoot(), "demo").getAbsolutePath();
        // The listener's port is known only at run time, so the mail configuration is generated
        // here rather than kept as a fixed file.
        server.write("resources/email.xml", "<EmailManager smtpHost=\"127.0.0.1\" port=\"" + smtp.getPort() + "\" from=\"fr@x.test\">"
                + "<User name=\"alice\" address=\"alice@x.test\"/></EmailManager>");
        // Two table data read the demo database: "nobody" selects from PEOPLE, which stays empty,
        // and "years" yields the distinct order years in ascending order.
        server.write("resources/datasource.xml", "<DatasourceManager><ConnectionMap><Connection name=\"demo\"><JDBC driver=\"org.h2.Driver\" url=\""
                + demo + "\" user=\"sa\" password=\"\"/></Connection></ConnectionMap><TableDataMap><TableData name=\"nobody\"><DBTableData>"
                + "<NameConnection name=\"demo\"/><Query>SELECT NAME FROM PEOPLE</Query></DBTableData></TableData><TableData name=\"years\"><DBTableData>"
                + "<NameConnection name=\"demo\"/><Query>SELECT DISTINCT YR FROM ORDERS ORDER BY YR</Query></DBTableData></TableData></TableDataMap></DatasourceManager>");
        // The single transfer copies one year's orders into ORDERS_COPY, with the year bound
        // through the year parameter.
        server.write("resources/sap.xml", "<SAPTransferManager><Transfer name=\"orders\" source=\"demo\" target=\"demo\" table=\"ORDERS_COPY\">"
                + "<Query>SELECT ID, AMOUNT FROM ORDERS WHERE YR = ?</Query><Parameter name=\"year\"/></Transfer></SAPTransferManager>");
        String data = "<TableDataMap><TableData name=\"sales\"><EmbeddedTableData><Columns>REGION,AMOUNT</Columns><R>East,10</R><R>West,20</R>"
                + "</EmbeddedTableData></TableData></TableDataMap>";
        // Cell A1 joins "Sales ", the region parameter and the current user name with no
        // separator, which is how the per-user test reads back "Sales Northbob".
        server.write("reportlets/sales.cpt", "<WorkBook>" + data + "<Report name=\"S\"><C c=\"0\" r=\"0\" formula=\"=&quot;Sales &quot; &amp; $region &amp; $fr_username\"/>"
                + "<C c=\"0\" r=\"1\" ds=\"sales\" column=\"REGION\"/><C c=\"1\" r=\"1\" ds=\"sales\" column=\"AMOUNT\" left=\"A2\" dir=\"none\"/></Report></WorkBook>");
        // C2 expands beside A2 and holds the region parameter, so each submitted row records which
        // parameter group produced it.
        server.write("reportlets/fill.cpt", "<WorkBook>" + data + "<Report name=\"S\"><C c=\"0\" r=\"1\" ds=\"sales\" column=\"REGION\"/>"
                + "<C c=\"1\" r=\"1\" ds=\"sales\" column=\"AMOUNT\" left=\"A2\" dir=\"none\"/><C c=\"2\" r=\"1\" formula=\"=$region\" left=\"A2\"/>"
                + "<DBWrite table=\"SALES_COPY\"><NameConnection name=\"demo\"/><Col name=\"REGION\" cell=\"A2\"/><Col name=\"AMOUNT\" cell=\"B2\"/>"
                + "<Col name=\"BY_REGION\" cell=\"C2\"/></DBWrite></Report></WorkBook>");
        // ORDERS has two rows for 2026 and one for 2025, and the copy tables start empty.
        TestServer.sql(demo, "CREATE TABLE ORDERS(ID INT, AMOUNT INT, YR INT)", "INSERT INTO ORDERS VALUES (1, 10, 2026), (2, 20, 2025), (3, 30, 2026)",
                "CREATE TABLE ORDERS_COPY(ID INT, AMOUNT INT)", "CREATE TABLE SALES_COPY(REGION VARCHAR(10), AMOUNT INT, BY_REGION VARCHAR(10))",
                "CREATE TABLE PEOPLE(NAME VARCHAR(10))");
        // 先建好平台的表, 再放进任务
        FRContext.setCurrentEnv(new Env(env.getRoot().getAbsolutePath()));
        // The region value is a formula that splits into East and West, giving two parameter
        // groups numbered 0 and 1.
        String regions = "[{\"name\":\"region\",\"value\":\"=SPLIT(\\\"East,West\\\", \\\",\\\")\"}]";
        // Trigger 1 fires every second, and output 2 lists alice twice to cover a duplicate user.
        // Tasks 6 and 7 set execute type 1 with a formula that keeps only the groups where it
        // holds. Task 8 takes its values from the empty table data, and task 9 takes them from the
        // years table data.
        server.platformSQL(
                "INSERT INTO FR_SCHEDULE_TRIGGER(ID, CRONEXPRESSION) VALUES (1, '0/1 * * * * ?'), (2, '" + NEVER + "')",
                "INSERT INTO FR_SCHEDULE_OUTPUT(ID, OUTPUTFILEFORMAT, ISCREATECPRBYUSERNAME, ISSENDEMAILBYUSERNAME, USERNAMES, EMAILTO, EMAILSUBJECT) VALUES "
                        + "(1, 'html', FALSE, FALSE, NULL, 'boss@x.test', 'Daily'), (2, 'txt', TRUE, TRUE, 'alice,bob,alice', 'alice@x.test', 'Yours')",
                "INSERT INTO FR_SCHEDULE_TASK(ID, NAME, REPORTLETPATH, SHOWTYPE, TASKPARAMETERS, EXECUTETYPE, EXECUTEFORMULA, ITRIGGERID, SCHEDULEDOUPPUTID) VALUES "
                        + "(1, 'daily', 'sales.cpt', 1, '" + regions + "', 0, NULL, 1, 1),"
                        + "(2, 'peruser', 'sales.cpt', 1, '[{\"name\":\"region\",\"value\":\"North\"}]', 0, NULL, 2, 2),"
                        + "(3, 'fill', 'fill.cpt', 0, '" + regions + "', 0, NULL, 2, NULL),"
                        + "(4, 'missing', 'missing.cpt', 1, NULL, 0, NULL, 2, NULL),"
                        + "(5, 'missingfill', 'missing.cpt', 0, NULL, 0, NULL, 2, NULL),"
                        + "(6, 'westonly', 'sales.cpt', 1, '" + regions + "', 1, '=$region = \"West\"', 2, NULL),"
                        + "(7, 'never', 'sales.cpt', 1, '" + regions + "', 1, '=$region = \"South\"', 2, NULL),"
                        + "(8, 'nobody', 'sales.cpt', 1, '[{\"name\":\"region\",\"tabledata\":\"nobody\",\"column\":0}]', 0, NULL, 2, NULL),"
                        + "(9, 'years', 'sales.cpt', 1, '[{\"name\":\"year\",\"tabledata\":\"years\",\"column\":0}]', 0, NULL, 2, NULL)",
                "INSERT INTO FR_SCHEDULE_SAP_TASK(ID, NAME, \"TRANSFER\", TASKPARAMETERS, ITRIGGERID) VALUES "
                        + "(1, 'sap', 'orders', '[{\"name\":\"year\",\"value\":\"=2025+1\"}]', 2), (2, 'sapmissing', 'orders,nosuch', NULL, 2)");
        // The server starts last so the scheduler loads task 1 from the rows above.
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The scheduler shuts down before the server, so no job fires while the environment is
        // torn down.
        ScheduleManager.shutdown();
        server.stop();
        smtp.close();
    }

    @Test
    public void viewTaskFiresFromStartAndLeavesResultFiles() throws Exception {
        // Task 1 runs by itself after startup, so the test polls for info.xml instead of calling
        // the job.
        File info = waitFor(new File(env.getRoot(), "schedule/daily"), "info.xml");
        File dir = info.getParentFile();
        // The time directory is four digits of hour and minute under a yyyy-MM-dd day directory,
        // the same layout that run() assumes.
        assertTrue(dir.getName().matches("\\d{4}"));
        assertTrue(dir.getParentFile().getName().matches("\\d{4}-\\d{2}-\\d{2}"));
        // 每组参数一份.cpr和.html
        for (int i = 0; i < 2; i++) {
            assertTrue(new File(dir, "sales_[region_" + i + "].cpr").isFile());
        }
        // Group 1 is West, so its HTML shows the A1 text for that region; no user name is appended
        // in this run.
        assertTrue(TestServer.read(new File(dir, "sales_[region_1].html")).contains("<td>Sales West</td>"));
        // info.xml records the parameter values of each group in the order the groups ran.
        ViewScheduleSavedInfo saved = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(new FileInputStream(info), new ViewScheduleSavedInfo());
        assertArrayEquals(new Object[]{"East", "West"}, saved.getParameterValues("region"));
        // 邮件带着各组的html, 不带.cpr
        String mail = smtp.waitForMail("boss@x.test");
        assertTrue(mail.contains("sales_[region_0].html") && mail.contains("sales_[region_1].html"));
        // Output 1 sets neither per-user flag, so a single mail goes to its configured address and
        // carries only the HTML files.
        assertFalse(mail.contains(".cpr"));
    }

    @Test
    public void viewTaskByUserSavesEachUsersResult() throws Exception {
        // Output 2 creates one result per user name; run() returns the time directory, and each
        // user gets a folder under it.
        File dir = run(new ViewReportletJob(), 2, "peruser");
        // For bob, A1 is "Sales " plus "North" plus "bob".
        assertEquals("Sales Northbob", cell(new File(dir, "bob/result.cpr"), 0, 0));
        // With output format txt, the user's folder also holds result.txt.
        assertTrue(new File(dir, "alice/result.txt").isFile());
        ScheduleUserAndCPRFile users = (ScheduleUserAndCPRFile) BaseXMLUtils.readXMLFile(
                new FileInputStream(new File(dir, "usercpr.xml")), new ScheduleUserAndCPRFile());
        // alice appears twice in USERNAMES, but the check needs each user only once in
        // usercpr.xml.
        assertTrue(users.hasUser("alice") && users.hasUser("bob"));
        // 按用户发邮件: alice有地址, 收到她自己的结果
        assertTrue(smtp.waitForMail("alice@x.test").contains("result.txt"));
    }

    @Test
    public void writeTaskSubmitsEachRecord() throws Exception {
        run(new WriteReportletJob(), 3, "fill");
        // Two parameter groups times two embedded rows give four submitted rows. Ordering by
        // BY_REGION, then REGION, puts the East group first.
        assertEquals("[East 10 East, West 20 East, East 10 West, West 20 West]",
                rows("SELECT REGION, AMOUNT, BY_REGION FROM SALES_COPY ORDER BY BY_REGION, REGION").toString());
    }

    @Test
    public void sapTaskRunsItsTransfers() throws Exception {
        // The year parameter =2025+1 evaluates to 2026, so orders 1 and 3 are copied.
        run(new SAPSynJob(), 1, "sap");
        assertEquals("[1 10, 3 30]", rows("SELECT ID, AMOUNT FROM ORDERS_COPY ORDER BY ID").toString());
        // 有一个传输找不到时都不执行
        run(new SAPSynJob(), 2, "sapmissing");
        // Task 2 names orders and nosuch; because nosuch is unknown, the count stays at the two
        // rows from the first run.
        assertEquals(2, rows("SELECT ID FROM ORDERS_COPY").size());
    }

    @Test
    public void missingReportletLeavesNoResult() throws Exception {
        // The view job still creates the time directory but leaves it empty when the reportlet
        // does not exist; list() would be null if the directory were absent.
        assertEquals(0, run(new ViewReportletJob(), 4, "missing").list().length);
        run(new WriteReportletJob(), 5, "missingfill");
        // The write job creates no task directory at all for a missing reportlet.
        assertFalse(new File(env.getRoot(), "schedule/missingfill").exists());
    }

    @Test
    public void executeFormulaKeepsRecordsWhereItHolds() throws Exception {
        // 文件按执行的参数组编号
        assertEquals("[info.xml, sales_[region_0].cpr]", sorted(run(new ViewReportletJob(), 6, "westonly").list()));
        // No value equals South, so no group runs and the directory stays empty.
        assertEquals(0, run(new ViewReportletJob(), 7, "never").list().length);
    }

    @Test
    public void noRecordsLeavesNoResult() throws Exception {
        // PEOPLE has no rows, so the parameter gets no values and no group runs.
        assertEquals(0, run(new ViewReportletJob(), 8, "nobody").list().length);
    }

    @Test
    public void dataSetParameterKeepsOneResultPerRow() throws Exception {
        File dir = run(new ViewReportletJob(), 9, "years");
        // The years table data returns 2025 and 2026, giving year_0 and year_1 in that order.
        assertEquals("[info.xml, sales_[year_0].cpr, sales_[year_1].cpr]", sorted(dir.list()));
        ViewScheduleSavedInfo saved = (ViewScheduleSavedInfo) BaseXMLUtils.readXMLFile(new FileInputStream(new File(dir, "info.xml")), new ViewScheduleSavedInfo());
        assertArrayEquals(new Object[]{"2025", "2026"}, saved.getParameterValues("year"));
        // The (?s) flag lets .* cross line breaks, so this checks that info.xml ties the year_1
        // file to the value 2026.
        assertTrue(TestServer.read(new File(dir, "info.xml")).matches("(?s).*sales_\\[year_1\\]\\.cpr\">.*<P name=\"year\">2026</P>.*"));
    }

    @Test
    public void savedResultOpensAsPage() throws Exception {
        // This produces sales_[region_0].cpr in the FIRE directory, which the query below names
        // through task and triggerTime.
        run(new ViewReportletJob(), 6, "westonly");
        // triggerTime is the FIRE instant in the request's format, with + standing for the space.
        String query = "resultlet=" + TestServer.encode("sales_[region_0].cpr") + "&task=westonly&triggerTime=2026-01-02+03:04";
        String page = server.get(query);
        assertTrue(page.contains("<td>Sales West</td>") && page.contains("<td>20</td>"));
        // 结果目录外的或没有的文件
        assertEquals(404, server.open(query.replace("sales_", "..%2Fsales_")).getResponseCode());
    }

    /**
     * 按计划时刻FIRE直接执行任务的JOB, 返回结果目录
     */
    private static File run(Job job, long taskId, String taskName) throws Exception {
        // The task id goes into a plain Quartz data map under the key __task__.
        final org.quartz.JobDataMap data = new org.quartz.JobDataMap();
        data.put("__task__", taskId);
        // A dynamic proxy implements Quartz's JobExecutionContext: getScheduledFireTime returns
        // FIRE, and every other method returns the data map. The proxy is then wrapped in the
        // library's own JobExecutionContext, which is handed to execute.
        job.execute(new JobExecutionContext((org.quartz.JobExecutionContext) Proxy.newProxyInstance(ScheduleJobTest.class.getClassLoader(),
                new Class[]{org.quartz.JobExecutionContext.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getScheduledFireTime".equals(method.getName()) ? FIRE : data;
                    }
                })));
        // The path is schedule/<task name>/<day>/<hour and minute> of FIRE; it may not exist if
        // the job wrote nothing.
        return new File(env.getRoot(), "schedule/" + taskName + "/2026-01-02/0304");
    }

    /**
     * Polls every 100 ms for up to 100 tries, about ten seconds in all, then fails with an
     * AssertionError that names the file and folder.
     */
    private static File waitFor(File dir, String name) throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            File found = find(dir, name);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no " + name + " in " + dir);
    }

    /**
     * Searches depth-first and returns the first file with the given name. A missing folder makes
     * listFiles return null, which yields null here.
     */
    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File found = files[i].isDirectory() ? find(files[i], name) : name.equals(files[i].getName()) ? files[i] : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads a saved .cpr result and returns the value at a zero-based column and row of its first
     * report.
     */
    private static Object cell(File cpr, int column, int row) throws Exception {
        com.fr.main.workbook.PageRWorkBook book = new com.fr.main.workbook.PageRWorkBook();
        book.readStream(new FileInputStream(cpr));
        return ((ElementCase) book.getReport(0)).getCellElement(column, row).getValue();
    }

    /**
     * Opens the demo database directly and returns each row as its column values joined by single
     * spaces, so ID 1 with AMOUNT 10 reads "1 10".
     */
    private static List<String> rows(String query) throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:" + new File(env.getRoot(), "demo").getAbsolutePath(), "sa", "");
        ResultSet rs = conn.createStatement().executeQuery(query);
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                sb.append(i > 1 ? " " : "").append(rs.getObject(i));
            }
            rows.add(sb.toString());
        }
        conn.close();
        return rows;
    }

    /**
     * Sorts the array in place before printing, because File.list gives names in no fixed order.
     */
    private static String sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names).toString();
    }
}
