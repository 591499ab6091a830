/*
 * Exercises report processes against one server started for the class, with users, departments,
 * posts, company roles and a custom role inserted into the platform tables after start. Helpers
 * save nodes and a ReportProcess through the DAOs, issue a ProcessTask, and take its instance as
 * ProcessManager holds it. The tests then drive that instance with report, pass, back, close,
 * distribute and stash calls, reading the results back through ProcessTaskImplDAO. Mail goes to a
 * local SMTP listener and notices go to the alert and remind toast DAOs, so tests assert on both.
 * Timed behaviour is polled with waitFor instead of a single fixed sleep.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.start.TestServer;
import com.fr.web.core.A.tB;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.core.process.reportprocess.dao.StashDataDAO;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * 报表流程: 平台库中的用户 alice(1, 销售部经理), bob(2, 销售部职员), carol(3, 销售部职员), dave(4, auditor角色);
 * 邮件发到测试中的SMTP监听.
 */
public class ProcessTest {

    /**
     * One folder and one server for every test in the class, so database rows written by one test
     * are still present in the next.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static TestServer server;
    private static TestServer.MailListener smtp;

    /**
     * Rights strings given to the nodes: fill nodes get REPORT_ALL and the check node gets
     * APPROVE_ALL. The two strings differ only in their first character.
     */
    private static final String REPORT_ALL = "1111110000";
    private static final String APPROVE_ALL = "0111110000";

    @BeforeClass
    public static void start() throws Exception {
        smtp = new TestServer.MailListener();
        server = new TestServer(env.getRoot());
        // Written before start: a root manager account, and mail settings that send to the
        // listener's port.
        server.write("resources/privilege.xml", "<PrivilegeManager><RootManager name=\"admin\" password=\"root\"/></PrivilegeManager>");
        server.write("resources/email.xml", "<EmailManager smtpHost=\"127.0.0.1\" port=\"" + smtp.getPort() + "\" from=\"fr@x.test\"/>");
        // a.cpt has one fixed cell above and one below a REGION cell bound to three embedded rows;
        // the stash test relies on that middle row expanding to three.
        server.write("reportlets/a.cpt", "<WorkBook><TableDataMap><TableData name=\"r\"><EmbeddedTableData><Columns>REGION</Columns>"
                + "<R>East</R><R>West</R><R>North</R></EmbeddedTableData></TableData></TableDataMap><Report name=\"S1\"><C c=\"0\" r=\"0\">Amount</C>"
                + "<C c=\"0\" r=\"1\" ds=\"r\" column=\"REGION\"/><C c=\"0\" r=\"2\">End</C></Report></WorkBook>");
        server.start();
        // The user ids 1 to 4 inserted here are the ids the tests pass as acting users. User 3 has
        // no email, users 2 and 3 share a company role, and user 4 holds only the custom role.
        server.platformSQL("INSERT INTO FR_T_USER(ID, USERNAME, PASSWORD, REALNAME, EMAIL) VALUES (1, 'alice', 'a', 'Alice', 'alice@x.test'), "
                        + "(2, 'bob', 'b', 'Bob', 'bob@x.test'), (3, 'carol', 'c', 'Carol', NULL), (4, 'dave', 'd', 'Dave', 'dave@x.test')",
                "INSERT INTO FR_T_DEPARTMENT(ID, NAME, PARENTID) VALUES (1, 'Sales', -1)",
                "INSERT INTO FR_T_POST(ID, POSTNAME) VALUES (1, 'Manager'), (2, 'Clerk')",
                "INSERT INTO FR_T_COMPANYROLE(ID, POSTID, DEPARTMENTID) VALUES (1, 1, 1), (2, 2, 1)",
                "INSERT INTO FR_T_CUSTOMROLE(ID, ROLENAME) VALUES (1, 'auditor')",
                "INSERT INTO FR_T_COMPANYROLE_USER(ID, USERID, ROLEID) VALUES (1, 1, 1), (2, 2, 2), (3, 3, 2)",
                "INSERT INTO FR_T_CUSTOMROLE_USER(ID, USERID, ROLEID) VALUES (1, 4, 1)");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        smtp.close();
    }

    /**
     * Runs before every test. It empties the mail queue so mailsTo and size see only this test's
     * mail, and it nulls tB.V and tB.W so the proxies set by the web-call test do not stay set for
     * later tests.
     */
    @Before
    public void clearMails() {
        smtp.mails.clear();
        tB.V = null;
        tB.W = null;
    }

    /**
     * Polls up to 100 times with 30 ms sleeps, about 3 seconds, then checks once more inside
     * assertTrue so a timeout fails with the given label.
     */
    private static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            Thread.sleep(30);
        }
        assertTrue(what, condition.holds());
    }

    /**
     * Lets the anonymous conditions call DAO lookups that throw checked exceptions.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Builds one control entry as JSON text: the report path plus the operator string.
     */
    private static String control(String reportPath, String operator) {
        JSONObject jo = new JSONObject();
        jo.put("reportPath", reportPath);
        jo.put("operator", operator);
        return jo.toString();
    }

    /**
     * Saves each node first and joins the returned ids with '-' (ids 7 and 8 give "7-8"). It then
     * saves the process with that string and sets the generated id back on the object, so callers
     * can use rp.getId().
     */
    private static ReportProcess process(ProcessNode[] nodes) throws Exception {
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < nodes.length; i++) {
            ids.append(i == 0 ? "" : "-").append(ProcessNodeDAO.getInstance().save(nodes[i]));
        }
        ReportProcess rp = new ReportProcess("p", 1, ids.toString(), null);
        rp.setId(ReportProcessDAO.getInstance().save(rp));
        return rp;
    }

    /**
     * 两个节点: alice和bob同时填报a.cpt, 再由auditor角色审核b.cpt
     */
    private static ReportProcess twoNodes(String alert) throws Exception {
        return twoNodes(alert, null);
    }

    /**
     * The fill node gets alert and the check node gets checkAlert; both nodes are built with the
     * same pair of booleans.
     */
    private static ReportProcess twoNodes(String alert, String checkAlert) throws Exception {
        return process(new ProcessNode[]{
                new ProcessNode("fill", "[" + control("a.cpt", "0-0_1-0_2") + "]", REPORT_ALL, true, false, alert),
                new ProcessNode("check", "[" + control("b.cpt", "3-3_1") + "]", APPROVE_ALL, true, false, checkAlert)});
    }

    /**
     * issue() runs before returning, so the task's instances already exist for the caller. Every
     * call passes -1 as deadLine except the one in deadlineMakesTheTaskOverdue, which passes 0.
     */
    private static ProcessTask issue(ReportProcess rp, String remind, int deadLine) throws Exception {
        ProcessTask task = new ProcessTask("t", 1, rp.getId(), -1, null, deadLine, "d", remind);
        task.setId(ProcessTaskDAO.getInstance().save(task));
        task.issue();
        return task;
    }

    /**
     * Asserts the issue produced exactly one instance, then returns the object ProcessManager
     * holds under that id rather than the list element.
     */
    private static ProcessTaskImpl only(ProcessTask task) {
        List<ProcessTaskImpl> all = task.getAllTaskImpl();
        assertEquals(1, all.size());
        return ProcessManager.getTask(all.get(0).getId());
    }

    /**
     * Re-reads the instance through the DAO, so assertions see what was saved rather than the
     * in-memory object.
     */
    private static ProcessTaskImpl stored(ProcessTaskImpl pti) throws Exception {
        return ProcessTaskImplDAO.getInstance().findByID(pti.getId());
    }

    @Test
    public void operatorsOfTheNodesOverHttp() throws Exception {
        ReportProcess rp = twoNodes(null);
        // Three operator entries come back for the process; the first carries the real name of
        // user 1.
        JSONArray all = new JSONArray(server.get("op=platform&cmd=get_operator&processId=" + rp.getId()));
        assertEquals(3, all.length());
        assertEquals("0_1", all.getJSONObject(0).getString("value"));
        assertEquals("Alice", all.getJSONObject(0).getString("text"));
        assertEquals("a.cpt", all.getJSONObject(1).getString("reportPath"));
        assertEquals("auditor", all.getJSONObject(2).getString("text"));
        // byNode groups the entries per node: two arrays, the second holding one entry, so the
        // first holds two.
        JSONArray byNode = new JSONArray(server.get("op=platform&cmd=get_operator&byNode=true&processId=" + rp.getId()));
        assertEquals(2, byNode.length());
        assertEquals(1, byNode.getJSONArray(1).length());
        // Without processId the command answers an empty array.
        assertEquals("[]", server.get("op=platform&cmd=get_operator"));
        assertEquals(2, rp.createDetailedJSONObject().getJSONArray("nodes").length());
    }

    @Test
    public void jointTaskMovesThroughSubmitApproveAndClose() throws Exception {
        // Only the check node has an alert, set to zero seconds. With deadLine -1 the instance
        // starts in state 0 with no deadline.
        ProcessTaskImpl pti = only(issue(twoNodes(null, "{\"time\":0,\"unit\":\"s\",\"mode\":\"toast\"}"), null, -1));
        assertEquals(0, pti.getState());
        assertNull(pti.getDeadLine());
        // After the first of the two fill operators reports, the index stays at 0; it moves to 1,
        // the check node, only after the second one reports.
        pti.taskReport(1, "a.cpt", 0);
        assertEquals(0, stored(pti).getCurrentNodeIdx());
        assertTrue(pti.isCompletedBy(1));
        assertFalse(pti.isUnderTakeBy(1));
        pti.taskReport(2, "a.cpt", 0);
        assertEquals(1, stored(pti).getCurrentNodeIdx());
        assertEquals(1, stored(pti).getState());
        // The route lists every node index visited, in order.
        assertEquals("[0,1]", stored(pti).getNodeRoute());
        assertTrue(pti.isUnderTakeBy(4));
        // Each sender appears as real name followed by the user name in brackets, and each entry
        // ends with a space, including the last.
        assertEquals("Alice(alice) Bob(bob) ", pti.getAllSenderStr(true));
        // Entering the check node with its zero-second alert has already stored one alert toast by
        // the time taskReport returns.
        assertEquals(1, AlertToastDAO.getInstance().listByFieldValue("taskImplId", new Long(pti.getId())).size());
        pti.taskPass(4, "b.cpt", 1);
        // Passing the last node closes the instance, stored as state 4.
        assertEquals(4, stored(pti).getState());
        assertTrue(stored(pti).isClosed());
        // 关闭的任务不再提醒
        assertEquals(0, AlertToastDAO.getInstance().listByFieldValue("taskImplId", new Long(pti.getId())).size());
    }

    @Test
    public void splitTaskPerOperator() throws Exception {
        ReportProcess rp = process(new ProcessNode[]{
                new ProcessNode("fill", "[" + control("a.cpt", "0-0_1-0_2") + "," + control("c.cpt", "2-2_2") + "]", REPORT_ALL, false, false, null)});
        List<ProcessTaskImpl> all = issue(rp, null, -1).getAllTaskImpl();
        assertEquals(3, all.size());
        assertTrue(all.get(0).isUnderTakeBy(1));
        assertFalse(all.get(0).isUnderTakeBy(2));
        assertTrue(all.get(1).isUnderTakeBy(2));
        assertEquals("c.cpt", all.get(2).getUserReportPath(3));
        assertTrue(all.get(2).isUnderTakeBy(3));
        assertTrue(all.get(2).isUnderTakeBy(2));
    }

    @Test
    public void sendBackReopensTheChosenOperators() throws Exception {
        ProcessTaskImpl pti = only(issue(twoNodes(null), null, -1));
        pti.taskReport(1, "a.cpt", 0);
        pti.taskReport(2, "a.cpt", 0);
        // Both fill operators who reported a.cpt are offered as send-back targets.
        assertEquals(2, pti.getBackTarget().getJSONArray("a.cpt").length());
        // Sending back to one chosen operator returns the task to node 0 in state 3 and leaves
        // user 2 as the only undertaker. Once that user reports again, the task moves straight to
        // node 1 without waiting for user 1.
        pti.taskBack(4, "b.cpt", "{\"a.cpt\":[{\"value\":\"0_2\"}]}");
        ProcessTaskImpl back = stored(pti);
        assertEquals(0, back.getCurrentNodeIdx());
        assertEquals(3, back.getState());
        assertEquals("[0,1,0]", back.getNodeRoute());
        assertEquals(1, pti.getCurrentUnderTakerIds().length);
        assertEquals(2, pti.getCurrentUnderTakerIds()[0]);
        pti.taskReport(2, "a.cpt", 0);
        assertEquals(1, stored(pti).getCurrentNodeIdx());
    }

    @Test
    public void closeByTheUndertakerDropsItsToasts() throws Exception {
        // The remind targets user 1 with a toast, stored as one RemindToast for this instance.
        ProcessTaskImpl pti = only(issue(twoNodes(null), "{\"toast_to\":[1],\"toast_context\":\"go\"}", -1));
        assertEquals(1, RemindToastDAO.getInstance().listByFieldValue("taskImplId", new Long(pti.getId())).size());
        try {
            // User 4 is not an operator of the current fill node, so the close is refused with the
            // localized no-privilege text.
            pti.taskClose(4);
            fail();
        } catch (Exception e) {
            assertEquals(Inter.getLocText("RP_NO_Privilege"), e.getMessage());
        }
        pti.taskClose(1);
        // Closing by an undertaker stores state 4 and deletes the instance's remind toasts.
        assertEquals(4, stored(pti).getState());
        assertEquals(0, RemindToastDAO.getInstance().listByFieldValue("taskImplId", new Long(pti.getId())).size());
    }

    @Test
    public void movesAreRefusedOnAnotherNodeOrToAnotherUser() throws Exception {
        ProcessTaskImpl pti = only(issue(twoNodes(null), null, -1));
        // Reporting for node 1 while the task is at node 0 is refused as an invalid node.
        assertRefused(pti, 1, 1, "invalid node");
        // The right node with the wrong user gets the localized no-privilege text.
        assertRefused(pti, 4, 0, Inter.getLocText("RP_NO_Privilege"));
        pti.taskReport(1, "a.cpt", 0);
        pti.taskReport(2, "a.cpt", 0);
        // Once the task sits at node 1, a report naming node 0 is refused as completed, and the
        // stored index stays at 1.
        assertRefused(pti, 4, 0, "completed node");
        assertEquals(1, stored(pti).getCurrentNodeIdx());
    }

    /**
     * Fails unless taskReport on a.cpt throws with exactly this message.
     */
    private static void assertRefused(ProcessTaskImpl pti, long user, int idx, String message) {
        try {
            pti.taskReport(user, "a.cpt", idx);
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void distributedChildTaskBlocksTheMoveUntilClosed() throws Exception {
        ProcessTaskImpl pti = only(issue(twoNodes(null), null, -1));
        // A child task on a second two-node process, with pti's id as its parent; it is saved here
        // but not yet issued.
        ProcessTask son = new ProcessTask("son", 1, twoNodes(null).getId(), pti.getId(), null, -1, "d", null);
        son.setId(ProcessTaskDAO.getInstance().save(son));
        try {
            // Distributing requires an operator of the current node, so user 4 gets "no property".
            pti.taskDistribute(4, son.getId());
            fail();
        } catch (Exception e) {
            assertEquals("no property", e.getMessage());
        }
        pti.taskDistribute(1, son.getId());
        assertEquals(son.getId(), stored(pti).getAllSonTask().get(0).getId());
        // While the child is unfinished the parent cannot move, both before and after the child is
        // issued. Closing the child's single instance lets user 1 report.
        assertRefused(pti, 1, 0, Inter.getLocText("RP_Son_Task_Not_Complete"));
        // A rule of type now issues the child immediately and marks its issuing as over.
        new IssueControl(new JSONObject("{\"type\":\"now\"}")).issueTask(son);
        assertTrue(ProcessTaskDAO.getInstance().findByID(son.getId()).isIssueOver());
        assertRefused(pti, 1, 0, Inter.getLocText("RP_Son_Task_Not_Complete"));
        ProcessTaskImpl sonImpl = only(son);
        sonImpl.taskClose(1);
        pti.taskReport(1, "a.cpt", 0);
        assertTrue(pti.isCompletedBy(1));
    }

    @Test
    public void draftOfAWriteSessionKeepsTheRowExpansionAndIsDroppedOnSubmit() throws Exception {
        ProcessTaskImpl pti = only(issue(twoNodes(null), null, -1));
        // Opens a write session on a.cpt over HTTP and takes its id from the page text.
        Matcher m = Pattern.compile("sessionID: (\\w+)").matcher(server.get("reportlet=a.cpt&op=write"));
        assertTrue(m.find());
        String sessionID = m.group(1);
        try {
            // Stashing applies the same operator check as distributing.
            pti.taskStash(4, sessionID);
            fail();
        } catch (Exception e) {
            assertEquals("no property", e.getMessage());
        }
        pti.taskStash(1, sessionID);
        // The draft is looked up by user, task instance and report path and stored as a JSON
        // array; its first element is the stashed report.
        JSONObject draft = new JSONArray(StashDataDAO.getInstance().getData(1, pti.getId(), "a.cpt")).getJSONObject(0);
        // 模板的格式没有输入格
        assertEquals(0, draft.getJSONObject("cvs").length());
        // 第2行扩展成3行
        JSONObject rs = draft.getJSONObject("rs");
        // Keys in rs are 0-based template row indexes held as strings, so the REGION row is key
        // "1" and its value 3 matches the three embedded rows.
        assertEquals(3, rs.length());
        assertEquals(1, rs.getInt("0"));
        assertEquals(3, rs.getInt("1"));
        assertEquals(1, rs.getInt("2"));
        // Submitting the report removes the draft, so the lookup returns null.
        pti.taskReport(1, "a.cpt", 0);
        assertNull(StashDataDAO.getInstance().getData(1, pti.getId(), "a.cpt"));
    }

    @Test
    public void notesAreKeptInOrder() throws Exception {
        ProcessTaskImpl pti = only(issue(twoNodes(null), null, -1));
        // Notes come back in insertion order, and the second note's explicit time string is
        // returned unchanged.
        assertTrue(pti.addNote(0, "Alice", "first"));
        assertTrue(pti.addNote(0, "Bob", "second", "2026-01-02 03:04:05"));
        JSONArray notes = stored(pti).createDetailedJSONObject().getJSONArray("note");
        assertEquals(2, notes.length());
        assertEquals("first", notes.getJSONObject(0).getString("message"));
        assertEquals("2026-01-02 03:04:05", notes.getJSONObject(1).getString("time"));
    }

    @Test
    public void deadlineMakesTheTaskOverdue() throws Exception {
        // A deadLine of 0 gives a non-null deadline, and the stored state reaches 5 within the
        // polling window.
        ProcessTaskImpl pti = only(issue(twoNodes(null), null, 0));
        final long id = pti.getId();
        assertNotNull(pti.getDeadLine());
        waitFor("overdue", new Condition() {
            public boolean holds() throws Exception {
                return ProcessTaskImplDAO.getInstance().findByID(id).getState() == 5;
            }
        });
        // Reporting still succeeds once the instance is in that state.
        pti.taskReport(1, "a.cpt", 0);
    }

    @Test
    public void alertFiresAfterTheNodeTimeByMailAndToast() throws Exception {
        // The fill node alerts 0.2 seconds after it is entered, in mode all. The waits expect two
        // alert toasts for the instance and a mail to user 2 quoting the alert time.
        ProcessTaskImpl pti = only(issue(twoNodes("{\"time\":0.2,\"unit\":\"s\",\"mode\":\"all\"}"), null, -1));
        final long id = pti.getId();
        assertEquals(0, AlertToastDAO.getInstance().listByFieldValue("taskImplId", new Long(id)).size());
        waitFor("alert toasts", new Condition() {
            public boolean holds() throws Exception {
                return AlertToastDAO.getInstance().listByFieldValue("taskImplId", new Long(id)).size() == 2;
            }
        });
        waitFor("alert mail", new Condition() {
            public boolean holds() {
                return smtp.mailsTo("bob@x.test").contains("0.2 second(s)");
            }
        });
        waitFor("alerted", new Condition() {
            public boolean holds() throws Exception {
                return alerted(id);
            }
        });
        // After the alert, the checker answers true for needCheck(2).
        assertTrue(ProcessToastChecker.getInstance().needCheck(2));
        pti.taskClose(1);
    }

    /**
     * Reads the private boolean field alerted by reflection from a freshly stored copy of the
     * instance.
     */
    private static boolean alerted(long id) throws Exception {
        java.lang.reflect.Field f = ProcessTaskImpl.class.getDeclaredField("alerted");
        f.setAccessible(true);
        return f.getBoolean(ProcessTaskImplDAO.getInstance().findByID(id));
    }

    @Test
    public void remindOnIssueByMailAndToastToRelatedUsersOnly() throws Exception {
        // Of the two users in toast_to, only one gets a RemindToast for this instance, and its
        // title is the toast_context text. The mails reach user 1 and the plain address in
        // email_to.
        ProcessTaskImpl pti = only(issue(twoNodes(null),
                "{\"email_to\":[\"2_1\",\"boss@x.test\"],\"email_title\":\"Fill\",\"email_context\":\"please\",\"toast_to\":[\"2\",\"3\"],\"toast_context\":\"go\"}", -1));
        assertTrue(smtp.mailsTo("alice@x.test").contains("Subject: Fill"));
        assertTrue(smtp.mailsTo("boss@x.test").contains("please"));
        List toasts = RemindToastDAO.getInstance().listByFieldValue("taskImplId", new Long(pti.getId()));
        assertEquals(1, toasts.size());
        assertEquals("go", ((RemindToast) toasts.get(0)).createJSONObject().getString("title"));
        pti.taskClose(1);
    }

    @Test
    public void offlineReportIsMailedOnIssueFromAWebCall() throws Exception {
        final List<String> headers = new ArrayList<String>();
        // One handler serves both proxies: it records each setter name with its first argument and
        // returns null for every call.
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().startsWith("set")) {
                    headers.add(method.getName() + " " + args[0]);
                }
                return null;
            }
        };
        // tB.V and tB.W are set to these proxies before issuing; the assertions below expect
        // setAttribute and setContentType calls to have reached them.
        tB.V = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletRequest.class}, handler);
        tB.W = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletResponse.class}, handler);
        ReportProcess rp = process(new ProcessNode[]{
                new ProcessNode("fill", "[" + control("a.cpt", "0-0_1-0_3") + "]", REPORT_ALL, true, true, null)});
        ProcessTaskImpl pti = only(issue(rp, null, -1));
        String mail = smtp.mailsTo("alice@x.test");
        assertTrue(mail.contains("t.zip"));
        assertEquals(1, smtp.mails.size());
        assertTrue(headers.contains("setAttribute __processtaskid__"));
        assertTrue(headers.contains("setContentType application/zip"));
        // No t.zip file is left behind in the server root after the mail is sent.
        assertFalse(new File(env.getRoot(), "t.zip").exists());
        pti.taskClose(1);
    }

    @Test
    public void toastCheckerListsMarksAndDeletes() throws Exception {
        ProcessToastChecker checker = ProcessToastChecker.getInstance();
        // One alert and two remind toasts are saved directly, with no process behind them.
        // getFreshResult with 3 returns all three, the alert first.
        AlertToast alert = new AlertToast(99, 3, "a", "a.cpt");
        AlertToastDAO.getInstance().save(alert);
        RemindToast remind = new RemindToast(99, 3, "r", "a.cpt");
        RemindToastDAO.getInstance().save(remind);
        RemindToastDAO.getInstance().save(new RemindToast(99, 3, "r2", "a.cpt"));
        JSONArray fresh = new JSONArray();
        checker.getFreshResult(fresh, 3);
        assertEquals(3, fresh.length());
        assertEquals("process_alert", fresh.getJSONObject(0).getString("type"));
        // The remind marked toasted leaves the fresh list, but getToastedResult still returns
        // three entries.
        checker.makeToasted("process_remind", remind.getId());
        JSONArray after = new JSONArray();
        checker.getFreshResult(after, 3);
        assertEquals(2, after.length());
        JSONArray toasted = new JSONArray();
        checker.getToastedResult(toasted, 3);
        assertEquals(3, toasted.length());
        // After deleting the alert and marking the rest toasted, no fresh toast remains; deleteAll
        // then leaves no toasted one either.
        checker.deleteToast("process_alert", alert.getId());
        checker.makeAllToasted(3);
        JSONArray none = new JSONArray();
        checker.getFreshResult(none, 3);
        assertEquals(0, none.length());
        checker.deleteAll(3);
        JSONArray gone = new JSONArray();
        checker.getToastedResult(gone, 3);
        assertEquals(0, gone.length());
    }

    @Test
    public void clearingTheProcessDeletesItsTasksAndChildTasks() throws Exception {
        ReportProcess rp = twoNodes(null);
        ProcessTaskImpl pti = only(issue(rp, null, -1));
        ProcessTask son = issue(twoNodes(null), null, -1);
        // Distributing the already issued child links it to pti, so clearing the parent process
        // also reaches the child task and its instance.
        pti.taskDistribute(1, son.getId());
        long sonImplId = son.getAllTaskImpl().get(0).getId();
        // clear() removes the process and its nodes, every instance from both the DAO and
        // ProcessManager, and the distributed child task with its instance.
        rp.clear();
        assertNull(ReportProcessDAO.getInstance().findByID(rp.getId()));
        assertNull(ProcessNodeDAO.getInstance().findByID(Long.parseLong(rp.getNodesArr()[1])));
        assertNull(ProcessTaskImplDAO.getInstance().findByID(pti.getId()));
        assertNull(ProcessManager.getTask(pti.getId()));
        assertNull(ProcessTaskDAO.getInstance().findByID(son.getId()));
        assertNull(ProcessTaskImplDAO.getInstance().findByID(sonImplId));
    }

    @Test
    public void startLoadsOpenTasksAndResumesIssueRules() throws Exception {
        ReportProcess rp = twoNodes(null);
        ProcessTaskImpl open = only(issue(rp, null, -1));
        ProcessTaskImpl closed = only(issue(rp, null, -1));
        // Closed before start, so the reload can be checked to skip it.
        closed.taskClose(1);
        // A time rule 300 ms ahead, so it is still pending when start() runs; the assertion right
        // after start expects nothing issued yet.
        String soon = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 300));
        final ProcessTask timed = new ProcessTask("timed", 1, rp.getId(), -1, "{\"type\":\"time\",\"time\":\"" + soon + "\"}", -1, "d", null);
        timed.setId(ProcessTaskDAO.getInstance().save(timed));
        // start() reloads from the database: the open instance becomes reachable through getTask,
        // the closed one does not, and the saved time rule later issues its task.
        ProcessManager.start();
        assertNotNull(ProcessManager.getTask(open.getId()));
        assertNull(ProcessManager.getTask(closed.getId()));
        assertEquals(0, timed.getAllTaskImpl().size());
        waitFor("issued by rule", new Condition() {
            public boolean holds() throws Exception {
                return ProcessTaskDAO.getInstance().findByID(timed.getId()).isIssueOver();
            }
        });
        assertEquals(1, timed.getAllTaskImpl().size());
    }

    @Test
    public void periodicIssueRuleIssuesCountTimesThenIsOver() throws Exception {
        // First issue one second from now, then every 0.1 s for a count of 3. The last issue,
        // around 1.2 s, falls inside waitFor's roughly 3-second window.
        String next = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 1000));
        final ProcessTask task = new ProcessTask("weekly", 1, twoNodes(null).getId(), -1,
                "{\"type\":\"period\",\"time\":\"" + next + "\",\"every\":0.1,\"unit\":\"s\",\"count\":3}", -1, "d", null);
        task.setId(ProcessTaskDAO.getInstance().save(task));
        // issueTask registers the periodic rule, and the wait below polls until the task reports
        // issuing over, after which three instances exist.
        new IssueControl(new JSONObject(task.getIssueControl())).issueTask(task);
        waitFor("issued over", new Condition() {
            public boolean holds() throws Exception {
                return ProcessTaskDAO.getInstance().findByID(task.getId()).isIssueOver();
            }
        });
        assertEquals(3, task.getAllTaskImpl().size());
    }
}
