package com.fr.web.core.action;

import com.fr.base.Utils;
import com.fr.start.ReportServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * 报表页: reportlet请求开会话出页面, 导出, 打印; op=platform下对会话的各命令; 邮件发到本机的SMTP监听.
 */
public class ReportPageTest {

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static final String TEMPLATE = "<WorkBook xmlVersion=\"1\"><TableDataMap><TableData name=\"s\"><EmbeddedTableData>"
            + "<Columns>NAME,AMOUNT</Columns><R>Ann,10</R><R>Bob,20</R></EmbeddedTableData></TableData></TableDataMap>"
            + "<Report name=\"Head\"><C c=\"0\" r=\"0\" formula=\"=&quot;Sales &quot; &amp; $year\"/>"
            + "<Verify message=\"year needed\">=LEN($year) &gt; 0</Verify></Report>"
            + "<Report name=\"Rows\"><C c=\"0\" r=\"0\" ds=\"s\" column=\"NAME\" group=\"list\"/>"
            + "<C c=\"1\" r=\"0\" ds=\"s\" column=\"AMOUNT\" left=\"A1\" dir=\"none\"/><C c=\"2\" r=\"0\" formula=\"=SUM(B1[1])\"/>"
            + "<Verify message=\"first amount under 5\">=B1 &lt; 5</Verify><Verify message=\"names\">=A2 = \"Bob\"</Verify></Report></WorkBook>";

    private static Server server;
    private static int port;
    private static ServerSocket smtp;
    private static BlockingQueue<String> mails = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void startServer() throws Exception {
        smtp = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Thread listener = new Thread(new Runnable() {
            public void run() {
                listenSmtp();
            }
        });
        listener.setDaemon(true);
        listener.start();
        write("reportlets/t.xml", TEMPLATE);
        write("resources/email.xml", "<EmailManager smtpHost=\"127.0.0.1\" port=\"" + smtp.getLocalPort() + "\" from=\"fr@localhost\"/>");
        server = ReportServer.start(env.getRoot().getPath(), 0);
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        smtp.close();
    }

    @Test
    public void reportletOpensPageOfComputedCells() throws Exception {
        String page = get("reportlet=t.xml&year=2026", null);
        assertTrue(page.contains("<title>t</title>"));
        assertTrue(page.contains("<td>Sales 2026</td>"));
        assertTrue(page.contains("<td>Bob</td><td>20</td>"));
        assertTrue(page.startsWith("<!DOCTYPE"));
        // 编辑页, 手机浏览器, 移动应用
        assertTrue(get("reportlet=t.xml&op=edit", null).contains("name=\"sessionID\" value=\""));
        assertTrue(get("reportlet=t.xml", "Mozilla/5.0 (iPhone; Mobile)").contains("移动端应用"));
        assertTrue(get("reportlet=t.xml&__mobileapp__=true", null).matches("\\{\"sessionid\":\"\\w+\"\\}"));
        assertEquals(404, open("reportlet=none.xml", null).getResponseCode());
        assertEquals(404, open("reportlet=../t.xml", null).getResponseCode());
    }

    @Test
    public void reportletExportsByFormat() throws Exception {
        HttpURLConnection conn = open("reportlet=t.xml&year=2026&format=csv", null);
        assertEquals("attachment; filename=\"t.csv\"", conn.getHeaderField("Content-Disposition"));
        assertEquals("Sales 2026\r\n\r\nAnn,10,10\r\nBob,20,\r\n", new String(read(conn), "UTF-8"));
        conn = open("reportlet=t.xml&format=pdf&__embed__=true&__filename__=a%20b", null);
        assertEquals("inline; filename=\"a%20b.pdf\"", conn.getHeaderField("Content-Disposition"));
        assertTrue(new String(read(conn), "ISO-8859-1").matches("(?s)%PDF-1.4.*\\(\\[Rows\\]\\)'.*%%EOF\n"));
        assertEquals(400, open("reportlet=t.xml&format=", null).getResponseCode());
    }

    @Test
    public void pdfPrintThenPrintIsOver() throws Exception {
        HttpURLConnection conn = open("reportlet=t.xml&format=pdfprint", null);
        assertEquals("application/pdf", conn.getContentType());
        assertTrue(new String(read(conn), "ISO-8859-1").startsWith("%PDF"));
        String sid = session();
        assertEquals("true", get("op=platform&cmd=is_printover&sessionID=" + sid, null));
        assertEquals("true", get("op=platform&cmd=is_printover&sessionID=gone", null));
    }

    @Test
    public void offlineVerifyListsFailedChecks() throws Exception {
        String sid = session();
        assertEquals("[{\"fr_verifyinfo\":{\"success\":false,\"info\":\"year needed\"}},"
                + "{\"fr_verifyinfo\":{\"success\":false,\"info\":\"first amount under 5\"}}]",
                get("op=platform&cmd=write_offline_verify&sessionID=" + sid, null));
        assertEquals("[{\"fr_verifyinfo\":{\"success\":false,\"info\":\"first amount under 5\"}}]",
                get("op=platform&cmd=write_offline_verify&reportIndex=1&sessionID=" + sid + "&year=1", null));
        assertEquals("[{\"fr_verifyinfo\":{\"success\":false,\"info\":\"Session timeout\"}}]",
                get("op=platform&cmd=write_offline_verify&sessionID=gone", null));
    }

    @Test
    public void emailSendsExportAsAttachment() throws Exception {
        String sid = session("&year=2026");
        String body = post("op=platform&cmd=deal_email&sessionID=" + sid,
                "FORMAT=CSV&TO=a@localhost,b@localhost&SUBJECT=Sales%20${year}&MESSAGE=Total%20${year*2}");
        assertTrue(body.contains("Send successfully"));
        String mail = mails.poll(5, TimeUnit.SECONDS);
        assertTrue(mail.contains("MAIL FROM:<fr@localhost>") && mail.contains("RCPT TO:<b@localhost>"));
        assertTrue(mail.contains("Subject: Sales 2026") && mail.contains("Total 4052"));
        assertTrue(mail.contains("filename=t.csv") && mail.contains("Ann,10,10") && mail.contains("filename=t.png"));
        // FORMAT为空时不带附件, 也不带上一次的
        body = post("op=platform&cmd=deal_email&sessionID=" + sid, "FORMAT=&TO=a@localhost&SUBJECT=x&MESSAGE=y&ISSHOWTPL=false");
        assertTrue(body.contains("Send successfully"));
        mail = mails.poll(5, TimeUnit.SECONDS);
        assertFalse(mail.contains("filename="));
        // 没有收件人时发送失败; 没有会话时什么也不发
        assertTrue(post("op=platform&cmd=deal_email&sessionID=" + sid, "FORMAT=Text&ISSHOWTPL=false").contains("Send failed"));
        assertFalse(post("op=platform&cmd=deal_email&sessionID=gone", "FORMAT=CSV&TO=a@localhost").contains("Send"));
        assertNull(mails.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void reportOpDetailShowsTimes() throws Exception {
        String page = get("op=platform&cmd=sc_report_op_detail&START_TIME=2026-12-01&END_TIME=2026-12-12", null);
        assertTrue(page.contains("<td>START_TIME</td><td>2026-12-01</td>"));
        assertTrue(page.contains("<td>END_TIME</td><td>2026-12-12</td>"));
    }

    @Test
    public void designExecuteReturnsComputedTemplate() throws Exception {
        String result = post("op=platform&cmd=design_execute_report&pars=%7B%22year%22%3A%2227%22%7D", TEMPLATE);
        assertTrue(result.contains("<Report name=\"Head\"><C c=\"0\" r=\"0\">Sales 27</C></Report>"));
        assertTrue(result.contains("<C c=\"1\" r=\"1\">20</C><C c=\"2\" r=\"0\" rs=\"2\">10</C>"));
    }

    private static String session() throws Exception {
        return session("");
    }

    private static String session(String query) throws Exception {
        Matcher m = Pattern.compile("sessionID: (\\w+)").matcher(get("reportlet=t.xml" + query, null));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * 最简单的SMTP: 每封信(从MAIL到DATA的结尾)的命令和内容放进mails
     */
    private static void listenSmtp() {
        while (!smtp.isClosed()) {
            try {
                Socket s = smtp.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                OutputStream out = s.getOutputStream();
                out.write("220 localhost\r\n".getBytes("UTF-8"));
                StringBuffer mail = new StringBuffer();
                boolean data = false;
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    mail.append(line).append('\n');
                    String reply = "250 OK";
                    if (data) {
                        if (!".".equals(line)) {
                            continue;
                        }
                        data = false;
                        mails.add(mail.toString());
                        mail.setLength(0);
                    } else if (line.toUpperCase().startsWith("DATA")) {
                        data = true;
                        reply = "354 go on";
                    } else if (line.toUpperCase().startsWith("QUIT")) {
                        out.write("221 bye\r\n".getBytes("UTF-8"));
                        break;
                    }
                    out.write((reply + "\r\n").getBytes("UTF-8"));
                }
                s.close();
            } catch (Exception e) {
                // 关掉监听时结束
            }
        }
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(env.getRoot(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static HttpURLConnection open(String query, String userAgent) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/WebReport/ReportServer?" + query).openConnection();
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        return conn;
    }

    private static String get(String query, String userAgent) throws Exception {
        return new String(read(open(query, userAgent)), "UTF-8");
    }

    private static String post(String query, String body) throws Exception {
        HttpURLConnection conn = open(query, null);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", query.contains("design_execute") ? "application/xml" : "application/x-www-form-urlencoded");
        conn.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(read(conn), "UTF-8");
    }

    private static byte[] read(HttpURLConnection conn) throws Exception {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Utils.copyBinaryTo(in, bytes);
        in.close();
        return bytes.toByteArray();
    }
}
