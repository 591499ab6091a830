/*
 * Starts a throwaway server with privilege, mobile and home page configuration, then checks the
 * mobile commands and the QR code endpoint over HTTP. The launch image and QR code ids in
 * mobile.xml refer to files under attachments, and only the phone image is written at start. Users
 * and roles are inserted after the server starts: module 17 with view rights reaches mia through
 * the mobile role, and nick has no role. All tests share one server, so device bindings persist
 * between them; the tests that bind devices each use a different user name.
 */
package com.fr.mobile.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.start.ReportServer;
import com.fr.start.TestServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.net.HttpURLConnection;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.fr.start.TestServer.encode;
import static com.fr.start.TestServer.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 手机客户端的命令(op=mobile)和二维码(op=qrcode), 从启动类请求.
 * mia有手机设备绑定模块, nick没有任何模块; admin是超级管理员
 */
public class FSMobileServiceTest {

    /**
     * This is the address written into the QR code configuration, and it is expected back from
     * both initdata and the decoded image.
     */
    private static final String SERVER_URL = "http://127.0.0.1:8075/WebReport/ReportServer";

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestServer(env.getRoot());
        // admin is the root manager, which the tests use to switch binding and to read every
        // user's bindings.
        server.write("resources/privilege.xml", "<PrivilegeManager><RootManager name=\"admin\" password=\"root\"/></PrivilegeManager>");
        server.write("resources/mobile.xml", "<FMobileConfig><LaunchImage phone=\"phone1\" pad=\"pad1\"/>"
                + "<QRCode imageID=\"qr1\" serverName=\"Sales\" serverUrl=\"" + SERVER_URL + "\"/></FMobileConfig>");
        server.write("resources/fsconfig.xml", "<FSConfig><HomePage url=\"report.example.org\"/></FSConfig>");
        server.write("attachments/phone1", "phone image");
        server.start();
        // This runs after start, so the platform tables exist before the rows go in.
        server.platformSQL("INSERT INTO FR_T_USER(ID, USERNAME, PASSWORD, REALNAME) VALUES (1, 'mia', 'm1', 'Mia'), (2, 'nick', 'n1', 'Nick')",
                "INSERT INTO FR_T_CUSTOMROLE(ID, ROLENAME) VALUES (1, 'mobile')",
                "INSERT INTO FR_T_CUSTOMROLE_USER(ID, USERID, ROLEID) VALUES (1, 1, 1)",
                "INSERT INTO FR_T_CUSTOMROLE_MODULE(ID, ROLEID, MODULEID, VIEW, DESIGN) VALUES (1, 1, 17, 1, 0)");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        // The configuration control is closed separately, after the server stops.
        FSConfig.getInstance().getControl().close();
    }

    @Test
    public void initData() throws Exception {
        JSONObject jo = new JSONObject(server.get("op=mobile&cmd=initdata"));
        assertEquals("phone1", jo.getString("phoneid"));
        assertEquals("pad1", jo.getString("padid"));
        assertEquals("qr1", jo.getString("qrcodeid"));
        assertEquals("Sales", jo.getString("qrservername"));
        assertEquals(SERVER_URL, jo.getString("qrserverurl"));
    }

    @Test
    public void launchImageIsSentUnlessTheClientHasIt() throws Exception {
        HttpURLConnection conn = server.open("op=mobile&cmd=getlaunchimage&isPhone=true");
        assertEquals("phone1", conn.getHeaderField("attachId"));
        assertEquals("phone image", read(conn));
        // When downloadedAttachID equals the current launch image id, the image is neither named
        // in a header nor sent.
        conn = server.open("op=mobile&cmd=getlaunchimage&isPhone=true&downloadedAttachID=phone1");
        assertNull(conn.getHeaderField("attachId"));
        assertEquals("", read(conn));
        // 平板的启动图片没有存下
        assertEquals(500, server.open("op=mobile&cmd=getlaunchimage&isPhone=false").getResponseCode());
    }

    @Test
    public void homePageURLGetsTheSchemeAndATimestamp() throws Exception {
        String url = server.get("op=mobile&cmd=getMobileHomePageURL");
        assertTrue(url, url.matches("http://report\\.example\\.org\\?_=\\d+"));
    }

    @Test
    public void bindOrUnbindSwitchesTheDeviceCheck() throws Exception {
        String admin = server.login("admin", "root");
        // A root user gets back a JSON object holding every user's bindings, which devices()
        // relies on.
        assertTrue(server.get(admin, "op=mobile&cmd=bindorunbind&bind=true").startsWith("{"));
        assertEquals("true", server.get("op=mobile&cmd=iddevbind"));
        // mia passes through the mobile module and gets an empty answer. iddevbind needs no login.
        assertEquals("", server.get(server.login("mia", "m1"), "op=mobile&cmd=bindorunbind&bind=false"));
        assertEquals("false", server.get("op=mobile&cmd=iddevbind"));
    }

    @Test
    public void bindOrUnbindNeedsRootOrTheMobileModule() throws Exception {
        // nick has a session but no module; the second request has no session at all.
        assertEquals(403, server.open(server.login("nick", "n1"), "op=mobile&cmd=bindorunbind&bind=true").getResponseCode());
        assertEquals(403, server.open("op=mobile&cmd=bindorunbind&bind=true").getResponseCode());
    }

    @Test
    public void bindDevFallsBackToTheLoggedInUserAndBindsADeviceOnce() throws Exception {
        String nick = server.login("nick", "n1");
        // An empty user name and a missing one both fall back to the logged-in nick, and the
        // repeated mac n:1 is stored once, giving two devices.
        server.get(nick, "op=mobile&cmd=binddev&username=&macaddress=n:1&devname=Phone");
        server.get(nick, "op=mobile&cmd=binddev&macaddress=n:1&devname=Phone");
        server.get(nick, "op=mobile&cmd=binddev&username=nick&macaddress=n:2&devname=Pad");
        JSONArray devices = devices("nick");
        assertEquals(2, devices.length());
        // similar compares JSON contents regardless of key order; a newly bound device is marked
        // as passed.
        assertTrue(devices.getJSONObject(0).similar(new JSONObject("{\"macaddress\":\"n:1\",\"devname\":\"Phone\",\"ispassed\":true}")));
        assertEquals("n:2", devices.getJSONObject(1).getString("macaddress"));
        // 不是登录的用户也没有给用户名时不能绑定
        assertEquals(500, server.open("op=mobile&cmd=binddev&macaddress=x&devname=y").getResponseCode());
    }

    @Test
    public void bindSingleDevSetsThePassedFlagOfOneDevice() throws Exception {
        String admin = server.login("admin", "root");
        // Logged in as root, devices can be bound for a user name that is not in the user table.
        server.get(admin, "op=mobile&cmd=binddev&username=olga&macaddress=o:1&devname=Phone");
        server.get(admin, "op=mobile&cmd=binddev&username=olga&macaddress=o:2&devname=Pad");
        // devinfo selects the device by mac and changes only its ispassed flag, so o:1 keeps true.
        server.get(admin, "op=mobile&cmd=binddev_single&username=olga&devinfo=" + encode("{\"macaddress\":\"o:2\",\"ispassed\":false}"));
        JSONArray devices = devices("olga");
        assertTrue(devices.getJSONObject(0).getBoolean("ispassed"));
        assertEquals(false, devices.getJSONObject(1).getBoolean("ispassed"));
        // 没有绑定过设备的用户
        assertEquals(500, server.open(admin, "op=mobile&cmd=binddev_single&username=nobody&devinfo="
                + encode("{\"macaddress\":\"o:2\",\"ispassed\":false}")).getResponseCode());
    }

    @Test
    public void qrCodeIsAPngOfTheServerAddress() throws Exception {
        HttpURLConnection conn = server.open("op=qrcode");
        assertEquals("image/png", conn.getContentType());
        // zxing decodes the PNG back to text, which must equal the configured server address.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(conn.getInputStream()))));
        assertEquals(SERVER_URL, new QRCodeReader().decode(bitmap).getText());
        // 存下了配置中id的二维码图片时, 输出这张图片
        server.write("attachments/qr1", "stored qr");
        try {
            assertEquals("stored qr", server.get("op=qrcode"));
        } finally {
            // The file is removed again so that later requests for op=qrcode get the generated
            // image.
            new File(env.getRoot(), "attachments/qr1").delete();
        }
    }

    @Test
    public void bindingsSurviveARestart() throws Exception {
        String admin = server.login("admin", "root");
        server.get(admin, "op=mobile&cmd=binddev&username=pia&macaddress=p:1&devname=Phone");
        server.stop();
        // 先在另一个环境上起, 再回到这个环境, 平台配置从文件重新读取
        ReportServer.start(env.newFolder().getPath(), 0).stop();
        server.start();
        assertEquals("p:1", devices("pia").getJSONObject(0).getString("macaddress"));
    }

    private static JSONArray devices(String username) throws Exception {
        // Asking as admin with bind=true returns all bindings keyed by user name, and it also
        // leaves device binding switched on.
        JSONObject all = new JSONObject(server.get(server.login("admin", "root"), "op=mobile&cmd=bindorunbind&bind=true"));
        return all.getJSONArray(username);
    }
}
