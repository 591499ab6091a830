package com.fr.start;

import com.fr.base.Utils;
import com.fr.stable.Consts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 从启动类起服务器, 按用户的方式请求各个op.
 */
public class ReportServerTest {

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static Server server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        write("secret.txt", "top secret".getBytes("UTF-8"));
        write("fshome/page.js", "var a = '${x}';".getBytes("UTF-8"));
        write("fshome/com/fr/web/platform/html/frplatform_introduce.html", "from env".getBytes("UTF-8"));
        write("fshome/img/logo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, (byte) 0xff});
        server = ReportServer.start(env.getRoot().getPath(), 0);
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void platformIntroduceRendersTemplate() throws Exception {
        HttpURLConnection conn = open("op=platform&cmd=pm_inroduce");
        assertEquals(200, conn.getResponseCode());
        assertTrue(conn.getContentType().startsWith("text/html"));
        String body = new String(read(conn), "UTF-8");
        assertTrue(body.contains("<title>用户系统平台介绍</title>"));
    }

    @Test
    public void platformCompanyWebsite() throws Exception {
        assertEquals(Consts.WEBSITE_URL, get("op=platform&cmd=get_company_website"));
    }

    @Test
    public void mobileIsOKForThisVersion() throws Exception {
        assertEquals("OK", get("op=mobile&cmd=isokformobile"));
    }

    @Test
    public void exSourceReadsEnvFirstThenClassPath() throws Exception {
        HttpURLConnection conn = open("op=ex_source&source=page.js");
        assertTrue(conn.getContentType().startsWith("text/javascript"));
        assertEquals("var a = '';", new String(read(conn), "UTF-8"));
        String source = "op=ex_source&source=/com/fr/web/platform/html/frplatform_introduce.html";
        assertEquals("from env", get(source));
        // 不在env下的, 从类路径读
        assertTrue(new File(env.getRoot(), "fshome/com/fr/web/platform/html/frplatform_introduce.html").delete());
        assertTrue(get(source).startsWith("<!DOCTYPE html>"));
    }

    @Test
    public void exSourceCopiesBinaryAsBytes() throws Exception {
        HttpURLConnection conn = open("op=ex_source&source=img/logo.png");
        assertEquals("image/png", conn.getContentType());
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, (byte) 0xff}, read(conn));
    }

    @Test
    public void exSourceRefusesParentPathAndMissingSource() throws Exception {
        assertEquals("", get("op=ex_source&source=../secret.txt"));
        assertEquals("", get("op=ex_source&source=img/../../secret.txt"));
        assertEquals("", get("op=ex_source&source=missing.css"));
    }

    private static void write(String path, byte[] content) throws Exception {
        File file = new File(env.getRoot(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
    }

    private static HttpURLConnection open(String query) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + port + ReportServer.SERVLET_PATH + "?" + query).openConnection();
    }

    private static String get(String query) throws Exception {
        HttpURLConnection conn = open(query);
        assertEquals(200, conn.getResponseCode());
        return new String(read(conn), "UTF-8");
    }

    private static byte[] read(HttpURLConnection conn) throws Exception {
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copyBinaryTo(in, out);
        in.close();
        return out.toByteArray();
    }
}
