/*
 * Starts one server and one local SMTP listener for the whole class, writes the template t.xml and
 * mail settings before start, and runs every test against them. The template's Head sheet builds a
 * title from the year parameter and carries a verify rule on it. Its Rows sheet lists two embedded
 * NAME/AMOUNT rows, adds a formula column, and has two more verify rules. Tests that need a
 * session first fetch the reportlet page and parse the session id out of its text, then pass it to
 * op=platform commands; the id gone stands for a session the server does not know.
 */
package com.fr.web.core.action;

import com.fr.start.TestServer;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.fr.start.TestServer.bytes;
import static com.fr.start.TestServer.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 报表页: reportlet请求开会话出页面, 导出, 打印; op=platform下对会话的各命令; 邮件发到本机的SMTP监听.
 */
public class ReportPageTest {

    /**
     * One folder for the class, because the server is started once in startServer and stays up for
     * every test.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    /**
     * The entities &quot;, &amp;, &lt; and &gt; are XML escapes, so the Head formula reads ="Sales
     * " & $year and the verify rules compare with < and >. With amounts 10 and 20, the
     * first-amount rule fails whenever it is evaluated.
     */
    private static final String TEMPLATE = "<WorkBook xmlVersion=\"1\"><TableDataMap><TableData name=\"s\"><EmbeddedTableData>"
            + "<Columns>NAME,AMOUNT</Columns><R>Ann,10</R><R>Bob,20</R></EmbeddedTableData></TableData></TableDataMap>"
            + "<Report name=\"Head\"><C c=\"0\" r=\"0\" formula=\"=&quot;Sales &quot; &amp; $year\"/>"
            + "<Verify message=\"year needed\">=LEN($year) &gt; 0</Verify></Report>"
            + "<Report name=\"Rows\"><C c=\"0\" r=\"0\" ds=\"s\" column=\"NAME\" group=\"list\"/>"
            + "<C c=\"1\" r=\"0\" ds=\"s\" column=\"AMOUNT\" left=\"A1\" dir=\"none\"/><C c=\"2\" r=\"0\" formula=\"=SUM(B1[1])\"/>"
            + "<Verify message=\"first amount under 5\">=B1 &lt; 5</Verify><Verify message=\"names\">=A2 = \"Bob\"</Verify></Report></WorkBook>";

    private static TestServer server;
    /**
     * Listener whose mails queue the email tests poll with a timeout.
     */
    private static TestServer.MailListener smtp;

    @BeforeClass
    public static void startServer() throws Exception {
        smtp = new TestServer.MailListener();
        server = new TestServer(env.getRoot());
        // Both files are written under the root before start, so on loading the server finds the
        // template and a mail host pointing at the listener's port.
        server.write("reportlets/t.xml", TEMPLATE);
        server.write("resources/email.xml", "<EmailManager smtpHost=\"127.0.0.1\" port=\"" + smtp.getPort() + "\" from=\"fr@localhost\"/>");
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        smtp.close();
    }

    @Test
    public void reportletOpensPageOfComputedCells() throws Exception {
        // The year parameter feeds the Head formula, and the page title is the template name
        // without its extension.
        String page = server.get("reportlet=t.xml&year=2026");
        assertTrue(page.contains("<title>t</title>"));
        assertTrue(page.contains("<td>Sales 2026</td>"));
        assertTrue(page.contains("<td>Bob</td><td>20</td>"));
        assertTrue(page.startsWith("<!DOCTYPE"));
        // 编辑页, 手机浏览器, 移动应用
        assertTrue(server.get("reportlet=t.xml&op=edit").contains("name=\"sessionID\" value=\""));
        // A mobile user agent on the plain reportlet URL gets the page advertising the mobile app
        // instead of the report table.
        HttpURLConnection phone = server.open("reportlet=t.xml");
        phone.setRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; Mobile)");
        assertTrue(read(phone).contains("移动端应用"));
        // With __mobileapp__ the whole reply is a JSON object holding a session id made of word
        // characters.
        assertTrue(server.get("reportlet=t.xml&__mobileapp__=true").matches("\\{\"sessionid\":\"\\w+\"\\}"));
        assertEquals(404, server.open("reportlet=none.xml").getResponseCode());
        // A path that climbs out of the reportlets folder gets the same 404 as a missing template.
        assertEquals(404, server.open("reportlet=../t.xml").getResponseCode());
    }

    @Test
    public void reportletExportsByFormat() throws Exception {
        HttpURLConnection conn = server.open("reportlet=t.xml&year=2026&format=csv");
        assertEquals("attachment; filename=\"t.csv\"", conn.getHeaderField("Content-Disposition"));
        // The CSV places the sheets in order, separated by a blank line, with CRLF line ends. The
        // formula column is filled only on the first data row.
        assertEquals("Sales 2026\r\n\r\nAnn,10,10\r\nBob,20,\r\n", read(conn));
        // __embed__ switches Content-Disposition from attachment to inline, and __filename__
        // replaces the template name while staying percent-encoded in the header.
        conn = server.open("reportlet=t.xml&format=pdf&__embed__=true&__filename__=a%20b");
        assertEquals("inline; filename=\"a%20b.pdf\"", conn.getHeaderField("Content-Disposition"));
        // The bytes are decoded as ISO-8859-1 so each byte becomes one char. The DOTALL regex can
        // then span the PDF header, the bracketed Rows sheet name and the end-of-file marker.
        assertTrue(new String(bytes(conn), "ISO-8859-1").matches("(?s)%PDF-1.4.*\\(\\[Rows\\]\\)'.*%%EOF\n"));
        // An empty format is rejected as a bad request rather than served as a page.
        assertEquals(400, server.open("reportlet=t.xml&format=").getResponseCode());
    }

    @Test
    public void pdfPrintThenPrintIsOver() throws Exception {
        HttpURLConnection conn = server.open("reportlet=t.xml&format=pdfprint");
        assertEquals("application/pdf", conn.getContentType());
        assertTrue(new String(bytes(conn), "ISO-8859-1").startsWith("%PDF"));
        // The print request above does not expose a session, so a new one is opened. is_printover
        // answers true both for it and for an unknown id.
        String sid = session();
        assertEquals("true", server.get("op=platform&cmd=is_printover&sessionID=" + sid));
        assertEquals("true", server.get("op=platform&cmd=is_printover&sessionID=gone"));
    }

    @Test
    public void offlineVerifyListsFailedChecks() throws Exception {
        String sid = session();
        // Without a year, the Head rule and the first-amount rule fail. The names rule passes
        // because after the NAME rows expand, A2 holds Bob.
        assertEquals("[{\"fr_verifyinfo\":{\"success\":false,\"info\":\"year needed\"}},"
                + "{\"fr_verifyinfo\":{\"success\":false,\"info\":\"first amount under 5\"}}]",
                server.get("op=platform&cmd=write_offline_verify&sessionID=" + sid));
        // With reportIndex=1 and a year supplied, only the Rows rule on the first amount is still
        // failing.
        assertEquals("[{\"fr_verifyinfo\":{\"success\":false,\"info\":\"first amount under 5\"}}]",
                server.get("op=platform&cmd=write_offline_verify&reportIndex=1&sessionID=" + sid + "&year=1"));
        // An unknown session is reported in the same verify-info shape, carrying a timeout
        // message.
        assertEquals("[{\"fr_verifyinfo\":{\"success\":false,\"info\":\"Session timeout\"}}]",
                server.get("op=platform&cmd=write_offline_verify&sessionID=gone"));
    }

    @Test
    public void emailSendsExportAsAttachment() throws Exception {
        // The session is opened with a year, so ${year} and ${year*2} in the subject and message
        // are evaluated against it; the message carries the doubled year.
        String sid = session("&year=2026");
        String body = post("op=platform&cmd=deal_email&sessionID=" + sid,
                "FORMAT=CSV&TO=a@localhost,b@localhost&SUBJECT=Sales%20${year}&MESSAGE=Total%20${year*2}");
        assertTrue(body.contains("Send successfully"));
        String mail = smtp.mails.poll(5, TimeUnit.SECONDS);
        // TO holds two comma-separated recipients, and finding the second one in an RCPT line
        // shows the list is split.
        assertTrue(mail.contains("MAIL FROM:<fr@localhost>") && mail.contains("RCPT TO:<b@localhost>"));
        assertTrue(mail.contains("Subject: Sales 2026") && mail.contains("Total 4052"));
        // The first mail carries both the CSV export and a PNG attachment, both named after the
        // template.
        assertTrue(mail.contains("filename=t.csv") && mail.contains("Ann,10,10") && mail.contains("filename=t.png"));
        // FORMAT为空时不带附件, 也不带上一次的
        body = post("op=platform&cmd=deal_email&sessionID=" + sid, "FORMAT=&TO=a@localhost&SUBJECT=x&MESSAGE=y&ISSHOWTPL=false");
        assertTrue(body.contains("Send successfully"));
        mail = smtp.mails.poll(5, TimeUnit.SECONDS);
        assertFalse(mail.contains("filename="));
        // 没有收件人时发送失败; 没有会话时什么也不发
        assertTrue(post("op=platform&cmd=deal_email&sessionID=" + sid, "FORMAT=Text&ISSHOWTPL=false").contains("Send failed"));
        assertFalse(post("op=platform&cmd=deal_email&sessionID=gone", "FORMAT=CSV&TO=a@localhost").contains("Send"));
        // A short poll confirming that neither of the two requests above queued a mail.
        assertNull(smtp.mails.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void emailSendsHtmlExportAsHtmlFile() throws Exception {
        String sid = session("&year=2026");
        assertTrue(post("op=platform&cmd=deal_email&sessionID=" + sid, "FORMAT=Html&TO=a@localhost&ISSHOWTPL=false").contains("Send successfully"));
        String mail = smtp.mails.poll(5, TimeUnit.SECONDS);
        // The HTML export is attached as a single html file rather than an archive, and the table
        // cells appear inside the mail.
        assertTrue(mail.contains("filename=t.html") && !mail.contains(".zip"));
        assertTrue(mail.contains("<td>Ann</td>"));
    }

    @Test
    public void reportOpDetailShowsTimes() throws Exception {
        // The detail page echoes each time parameter back as a name/value table row.
        String page = server.get("op=platform&cmd=sc_report_op_detail&START_TIME=2026-12-01&END_TIME=2026-12-12");
        assertTrue(page.contains("<td>START_TIME</td><td>2026-12-01</td>"));
        assertTrue(page.contains("<td>END_TIME</td><td>2026-12-12</td>"));
    }

    @Test
    public void designExecuteReturnsComputedTemplate() throws Exception {
        // pars is URL-encoded JSON setting year to 27. The template travels as the XML body, and
        // the reply is the computed workbook as XML.
        String result = post("op=platform&cmd=design_execute_report&pars=%7B%22year%22%3A%2227%22%7D", TEMPLATE);
        assertTrue(result.contains("<Report name=\"Head\"><C c=\"0\" r=\"0\">Sales 27</C></Report>"));
        // In the computed Rows sheet, the second NAME row lands at r=1, and the formula cell spans
        // two rows (rs=2) with value 10.
        assertTrue(result.contains("<C c=\"1\" r=\"1\">20</C><C c=\"2\" r=\"0\" rs=\"2\">10</C>"));
    }

    private static String session() throws Exception {
        return session("");
    }

    private static String session(String query) throws Exception {
        // Takes the id printed after "sessionID: " in the reportlet page and fails the test if the
        // page has none.
        Matcher m = Pattern.compile("sessionID: (\\w+)").matcher(server.get("reportlet=t.xml" + query));
        assertTrue(m.find());
        return m.group(1);
    }

    private static String post(String query, String body) throws Exception {
        // design_execute requests send the template as application/xml; every other command sends
        // form fields.
        return server.post(query, query.contains("design_execute") ? "application/xml" : "application/x-www-form-urlencoded", body);
    }
}
