/*
 * Runs the report server for tests on a throwaway env folder and talks to it as a browser would.
 * Env files are written with write before start launches the server and records its port. open,
 * get, post and login then build plain HTTP requests against that port, sending a session cookie
 * when one is given. platformSQL writes straight into the platform's H2 database under the env.
 * MailListener is a minimal SMTP receiver on a free local port that queues each received mail for
 * tests to search.
 */
package com.fr.start;

import com.fr.base.Utils;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 测试用: 在临时env上从启动类起服务器(端口随机), 往env写文件, 按用户的方式请求, 登录, 往库中插入数据.
 */
public class TestServer {

    private final File root;
    private Server server;
    private int port;

    public TestServer(File root) {
        this.root = root;
    }

    public void start() throws Exception {
        // The port is chosen at start and read back from the first connector; open builds every
        // URL from it, so start must come before any request.
        server = ReportServer.start(root.getPath(), 0);
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    public int getPort() {
        return port;
    }

    public void write(String path, String text) throws Exception {
        write(path, text.getBytes("UTF-8"));
    }

    public void write(String path, byte[] content) throws Exception {
        File file = new File(root, path);
        // Missing parent folders are created so nested paths such as reportlets/sales/month.cpt
        // work; an existing file is replaced.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    /**
     * env下文件的内容
     */
    public String read(String path) throws Exception {
        return read(new File(root, path));
    }

    public static String read(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copyBinaryTo(in, out);
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    public HttpURLConnection open(String query) throws Exception {
        return open(null, query);
    }

    /**
     * 带着会话的cookie(可为null)请求报表服务
     */
    public HttpURLConnection open(String cookie, String query) throws Exception {
        // The query is appended as it is, so callers must URL-encode parameter values themselves,
        // for example with encode.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + ReportServer.SERVLET_PATH + "?" + query).openConnection();
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    public String get(String query) throws Exception {
        return get(null, query);
    }

    public String get(String cookie, String query) throws Exception {
        return read(open(cookie, query));
    }

    public String post(String query, String contentType, String body) throws Exception {
        HttpURLConnection conn = open(query);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    /**
     * 以用户名和密码请求一次, 返回会话的cookie
     */
    public String login(String username, String password) throws Exception {
        // Username and password go into the query unencoded, and any answer except 401 counts as
        // logged in.
        HttpURLConnection conn = open("op=fs&cmd=sc_get_monitorinfo&fr_username=" + username + "&fr_password=" + password);
        // 登录了: 没有监控模块的用户得到403, 不是401
        assertTrue(conn.getResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED);
        // Keeps only the name=value part of Set-Cookie, dropping attributes such as Path, which is
        // the form the Cookie request header takes.
        return conn.getHeaderField("Set-Cookie").split(";")[0];
    }

    /**
     * 回答为200时的内容
     */
    public static byte[] bytes(HttpURLConnection conn) throws Exception {
        // A non-200 answer fails the test here, so callers expecting other codes read
        // getResponseCode from open instead.
        assertEquals(200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copyBinaryTo(in, out);
        in.close();
        return out.toByteArray();
    }

    public static String read(HttpURLConnection conn) throws Exception {
        return new String(bytes(conn), "UTF-8");
    }

    public static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * 第一次用到时建好平台的表, 再在平台库(env下的fsdb)中执行各句
     */
    public void platformSQL(String... statements) throws Exception {
        FSConfig.getInstance().getControl().getSession().list(User.TABLE_MAPPER, null);
        // An embedded H2 file database at fsdb/fs inside the env, opened as sa with an empty
        // password.
        sql("jdbc:h2:" + new File(root, "fsdb/fs").getAbsolutePath(), statements);
    }

    public static void sql(String url, String... statements) throws Exception {
        Connection conn = DriverManager.getConnection(url, "sa", "");
        Statement st = conn.createStatement();
        for (int i = 0; i < statements.length; i++) {
            // Statements run in the given order on one statement, each committed by the
            // connection's default auto-commit.
            st.execute(statements[i]);
        }
        conn.close();
    }

    /**
     * 本机上最简单的SMTP监听: 每封信(从连接或上一封之后到DATA的结尾)的命令和内容放进mails
     */
    public static class MailListener {
        /**
         * Filled by the listener thread and read by the test thread, hence a concurrent queue;
         * each element is one whole mail including its commands.
         */
        public final BlockingQueue<String> mails = new LinkedBlockingQueue<String>();
        private final ServerSocket socket;

        public MailListener() throws Exception {
            socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
            Thread listener = new Thread() {
                public void run() {
                    // After close, accept throws and the loop condition then ends the thread.
                    while (!socket.isClosed()) {
                        try {
                            // Connections are served one after another on this thread, so a second
                            // client waits in the backlog until the first one quits.
                            serve(socket.accept());
                        } catch (Exception e) {
                            // 关掉监听时结束
                        }
                    }
                }
            };
            listener.setDaemon(true);
            listener.start();
        }

        public int getPort() {
            return socket.getLocalPort();
        }

        public void close() throws Exception {
            socket.close();
        }

        /**
         * 所有发到这个地址的信, 连在一起
         */
        public String mailsTo(String address) {
            StringBuffer sb = new StringBuffer();
            for (String mail : mails) {
                // Matches the address in angle brackets, the form it takes in envelope commands
                // such as RCPT TO.
                if (mail.contains("<" + address + ">")) {
                    sb.append(mail);
                }
            }
            return sb.toString();
        }

        /**
         * 等到第一封发到这个地址的信
         */
        public String waitForMail(String address) throws Exception {
            // Polls up to 100 times with 100 ms pauses, about ten seconds, before failing.
            for (int i = 0; i < 100; i++) {
                for (String mail : mails) {
                    if (mail.contains("<" + address + ">")) {
                        return mail;
                    }
                }
                Thread.sleep(100);
            }
            throw new AssertionError("no mail to " + address);
        }

        private void serve(Socket s) throws Exception {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            OutputStream out = s.getOutputStream();
            out.write("220 localhost\r\n".getBytes("UTF-8"));
            StringBuffer mail = new StringBuffer();
            boolean data = false;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                mail.append(line).append('\n');
                String reply = "250 OK";
                // Inside DATA, lines get no reply until the lone dot; the dot stores the collected
                // lines as one mail and clears the buffer, so the next mail starts at the
                // following command.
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
        }
    }
}
