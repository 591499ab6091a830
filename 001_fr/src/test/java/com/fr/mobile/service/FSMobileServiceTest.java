package com.fr.mobile.service;

import com.fr.base.Utils;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.start.ReportServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 手机客户端的命令(op=mobile)和二维码(op=qrcode), 从启动类请求.
 * mia有手机设备绑定模块, nick没有任何模块; admin是超级管理员
 */
public class FSMobileServiceTest {

    private static final String SERVER_URL = "http://127.0.0.1:8075/WebReport/ReportServer";

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static Server server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        write("resources/privilege.xml", "<PrivilegeManager><RootManager name=\"admin\" password=\"root\"/></PrivilegeManager>");
        write("resources/mobile.xml", "<FMobileConfig><LaunchImage phone=\"phone1\" pad=\"pad1\"/>"
                + "<QRCode imageID=\"qr1\" serverName=\"Sales\" serverUrl=\"" + SERVER_URL + "\"/></FMobileConfig>");
        write("resources/fsconfig.xml", "<FSConfig><HomePage url=\"report.example.org\"/></FSConfig>");
        write("attachments/phone1", "phone image");
        server = ReportServer.start(env.getRoot().getPath(), 0);
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        FSConfig.getInstance().getControl().getSession().list(User.TABLE_MAPPER, null);
        Connection conn = DriverManager.getConnection("jdbc:h2:" + new File(env.getRoot(), "fsdb/fs").getAbsolutePath(), "sa", "");
        Statement st = conn.createStatement();
        st.execute("INSERT INTO FR_T_USER(ID, USERNAME, PASSWORD, REALNAME) VALUES (1, 'mia', 'm1', 'Mia'), (2, 'nick', 'n1', 'Nick')");
        st.execute("INSERT INTO FR_T_CUSTOMROLE(ID, ROLENAME) VALUES (1, 'mobile')");
        st.execute("INSERT INTO FR_T_CUSTOMROLE_USER(ID, USERID, ROLEID) VALUES (1, 1, 1)");
        st.execute("INSERT INTO FR_T_CUSTOMROLE_MODULE(ID, ROLEID, MODULEID, VIEW, DESIGN) VALUES (1, 1, 17, 1, 0)");
        conn.close();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        FSConfig.getInstance().getControl().close();
    }

    @Test
    public void initData() throws Exception {
        JSONObject jo = new JSONObject(read(open(null, "op=mobile&cmd=initdata")));
        assertEquals("phone1", jo.getString("phoneid"));
        assertEquals("pad1", jo.getString("padid"));
        assertEquals("qr1", jo.getString("qrcodeid"));
        assertEquals("Sales", jo.getString("qrservername"));
        assertEquals(SERVER_URL, jo.getString("qrserverurl"));
    }

    @Test
    public void launchImageIsSentUnlessTheClientHasIt() throws Exception {
        HttpURLConnection conn = open(null, "op=mobile&cmd=getlaunchimage&isPhone=true");
        assertEquals("phone1", conn.getHeaderField("attachId"));
        assertEquals("phone image", read(conn));
        conn = open(null, "op=mobile&cmd=getlaunchimage&isPhone=true&downloadedAttachID=phone1");
        assertNull(conn.getHeaderField("attachId"));
        assertEquals("", read(conn));
        // 平板的启动图片没有存下
        assertEquals(500, open(null, "op=mobile&cmd=getlaunchimage&isPhone=false").getResponseCode());
    }

    @Test
    public void homePageURLGetsTheSchemeAndATimestamp() throws Exception {
        String url = read(open(null, "op=mobile&cmd=getMobileHomePageURL"));
        assertTrue(url, url.matches("http://report\\.example\\.org\\?_=\\d+"));
    }

    @Test
    public void bindOrUnbindSwitchesTheDeviceCheck() throws Exception {
        String admin = login("admin", "root");
        assertTrue(read(open(admin, "op=mobile&cmd=bindorunbind&bind=true")).startsWith("{"));
        assertEquals("true", read(open(null, "op=mobile&cmd=iddevbind")));
        assertEquals("", read(open(login("mia", "m1"), "op=mobile&cmd=bindorunbind&bind=false")));
        assertEquals("false", read(open(null, "op=mobile&cmd=iddevbind")));
    }

    @Test
    public void bindOrUnbindNeedsRootOrTheMobileModule() throws Exception {
        assertEquals(403, open(login("nick", "n1"), "op=mobile&cmd=bindorunbind&bind=true").getResponseCode());
        assertEquals(403, open(null, "op=mobile&cmd=bindorunbind&bind=true").getResponseCode());
    }

    @Test
    public void bindDevFallsBackToTheLoggedInUserAndBindsADeviceOnce() throws Exception {
        String nick = login("nick", "n1");
        read(open(nick, "op=mobile&cmd=binddev&username=&macaddress=n:1&devname=Phone"));
        read(open(nick, "op=mobile&cmd=binddev&macaddress=n:1&devname=Phone"));
        read(open(nick, "op=mobile&cmd=binddev&username=nick&macaddress=n:2&devname=Pad"));
        JSONArray devices = devices("nick");
        assertEquals(2, devices.length());
        assertTrue(devices.getJSONObject(0).similar(new JSONObject("{\"macaddress\":\"n:1\",\"devname\":\"Phone\",\"ispassed\":true}")));
        assertEquals("n:2", devices.getJSONObject(1).getString("macaddress"));
        // 不是登录的用户也没有给用户名时不能绑定
        assertEquals(500, open(null, "op=mobile&cmd=binddev&macaddress=x&devname=y").getResponseCode());
    }

    @Test
    public void bindSingleDevSetsThePassedFlagOfOneDevice() throws Exception {
        String admin = login("admin", "root");
        read(open(admin, "op=mobile&cmd=binddev&username=olga&macaddress=o:1&devname=Phone"));
        read(open(admin, "op=mobile&cmd=binddev&username=olga&macaddress=o:2&devname=Pad"));
        read(open(admin, "op=mobile&cmd=binddev_single&username=olga&devinfo=" + enc("{\"macaddress\":\"o:2\",\"ispassed\":false}")));
        JSONArray devices = devices("olga");
        assertTrue(devices.getJSONObject(0).getBoolean("ispassed"));
        assertEquals(false, devices.getJSONObject(1).getBoolean("ispassed"));
        // 没有绑定过设备的用户
        assertEquals(500, open(admin, "op=mobile&cmd=binddev_single&username=nobody&devinfo="
                + enc("{\"macaddress\":\"o:2\",\"ispassed\":false}")).getResponseCode());
    }

    @Test
    public void qrCodeIsAPngOfTheServerAddress() throws Exception {
        HttpURLConnection conn = open(null, "op=qrcode");
        assertEquals("image/png", conn.getContentType());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(conn.getInputStream()))));
        assertEquals(SERVER_URL, new QRCodeReader().decode(bitmap).getText());
        // 存下了配置中id的二维码图片时, 输出这张图片
        write("attachments/qr1", "stored qr");
        try {
            assertEquals("stored qr", read(open(null, "op=qrcode")));
        } finally {
            new File(env.getRoot(), "attachments/qr1").delete();
        }
    }

    @Test
    public void bindingsSurviveARestart() throws Exception {
        String admin = login("admin", "root");
        read(open(admin, "op=mobile&cmd=binddev&username=pia&macaddress=p:1&devname=Phone"));
        server.stop();
        // 先在另一个环境上起, 再回到这个环境, 平台配置从文件重新读取
        ReportServer.start(env.newFolder().getPath(), 0).stop();
        server = ReportServer.start(env.getRoot().getPath(), 0);
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        assertEquals("p:1", devices("pia").getJSONObject(0).getString("macaddress"));
    }

    private static JSONArray devices(String username) throws Exception {
        JSONObject all = new JSONObject(read(open(login("admin", "root"), "op=mobile&cmd=bindorunbind&bind=true")));
        return all.getJSONArray(username);
    }

    private static String login(String username, String password) throws Exception {
        HttpURLConnection conn = open(null, "op=fs&cmd=sc_get_monitorinfo&fr_username=" + username + "&fr_password=" + password);
        assertEquals(200, conn.getResponseCode());
        return conn.getHeaderField("Set-Cookie").split(";")[0];
    }

    private static HttpURLConnection open(String cookie, String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + ReportServer.SERVLET_PATH + "?" + query).openConnection();
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    private static String read(HttpURLConnection conn) throws Exception {
        assertEquals(200, conn.getResponseCode());
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copyBinaryTo(in, out);
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(env.getRoot(), path);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
