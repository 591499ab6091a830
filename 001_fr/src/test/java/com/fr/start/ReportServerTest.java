/*
 * Starts the report server from its launcher on a temporary folder and requests several ops as a
 * browser would, checking status, content type and body. Setup writes a template script, an
 * introduce page and a small binary image under fshome. It also writes secret.txt in the folder
 * root, outside fshome, as the target of the parent-path tests.
 */
package com.fr.start;

import com.fr.stable.Consts;

import java.io.File;
import java.net.HttpURLConnection;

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

    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestServer(env.getRoot());
        // The file sits next to fshome rather than inside it, so reaching it takes a parent step.
        server.write("secret.txt", "top secret".getBytes("UTF-8"));
        // ${x} is a template variable with no value, so ex_source should render it as empty.
        server.write("fshome/page.js", "var a = '${x}';".getBytes("UTF-8"));
        server.write("fshome/com/fr/web/platform/html/frplatform_introduce.html", "from env".getBytes("UTF-8"));
        // The bytes include 0x00 and 0xff, which a text conversion would alter, so an exact match
        // shows the file went out unchanged.
        server.write("fshome/img/logo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, (byte) 0xff});
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void platformIntroduceRendersTemplate() throws Exception {
        HttpURLConnection conn = server.open("op=platform&cmd=pm_inroduce");
        assertEquals(200, conn.getResponseCode());
        assertTrue(conn.getContentType().startsWith("text/html"));
        String body = TestServer.read(conn);
        assertTrue(body.contains("<title>用户系统平台介绍</title>"));
    }

    @Test
    public void platformCompanyWebsite() throws Exception {
        assertEquals(Consts.WEBSITE_URL, server.get("op=platform&cmd=get_company_website"));
    }

    @Test
    public void mobileIsOKForThisVersion() throws Exception {
        assertEquals("OK", server.get("op=mobile&cmd=isokformobile"));
    }

    @Test
    public void exSourceReadsEnvFirstThenClassPath() throws Exception {
        HttpURLConnection conn = server.open("op=ex_source&source=page.js");
        assertTrue(conn.getContentType().startsWith("text/javascript"));
        // The unknown variable renders as an empty string.
        assertEquals("var a = '';", TestServer.read(conn));
        String source = "op=ex_source&source=/com/fr/web/platform/html/frplatform_introduce.html";
        assertEquals("from env", server.get(source));
        // 不在env下的, 从类路径读
        assertTrue(new File(env.getRoot(), "fshome/com/fr/web/platform/html/frplatform_introduce.html").delete());
        assertTrue(server.get(source).startsWith("<!DOCTYPE html>"));
    }

    @Test
    public void exSourceCopiesBinaryAsBytes() throws Exception {
        HttpURLConnection conn = server.open("op=ex_source&source=img/logo.png");
        assertEquals("image/png", conn.getContentType());
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, (byte) 0xff}, TestServer.bytes(conn));
    }

    @Test
    public void exSourceRefusesParentPathAndMissingSource() throws Exception {
        // A leading parent step, one inside the path, and a file that does not exist all give an
        // empty body.
        assertEquals("", server.get("op=ex_source&source=../secret.txt"));
        assertEquals("", server.get("op=ex_source&source=img/../../secret.txt"));
        assertEquals("", server.get("op=ex_source&source=missing.css"));
    }
}
