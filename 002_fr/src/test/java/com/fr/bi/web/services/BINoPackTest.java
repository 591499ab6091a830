/*
 * Starts a TestServer in a temporary folder with only a privilege file naming the root manager, so
 * no business packages exist. It then checks that a design session for the super manager gets
 * empty answers from the design commands. The server is started once before the tests and stopped
 * after them, and the FS control is closed after the stop.
 */
package com.fr.bi.web.services;

import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.design.session.BIWeblet;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.start.TestServer;
import com.fr.web.core.SessionDealWith;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.fr.start.TestServer.encode;
import static org.junit.Assert.assertEquals;

/**
 * 没有配置业务包的服务器: 设计会话(注册检查之后直接建的)没有可用的包, 也没有可选的值
 */
public class BINoPackTest {

    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TestServer(env.getRoot());
        server.write("resources/privilege.xml", "<PrivilegeManager><RootManager name=\"admin\" password=\"root\"/></PrivilegeManager>");
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        FSConfig.getInstance().getControl().close();
    }

    @Test
    public void noPackGivesNothingToDesignWith() throws Exception {
        // The design session is generated directly for the super manager's ID. Even that user sees
        // no packages, no tables and no search hits, and a request for field values returns
        // no_privilege.
        String sid = SessionDealWith.generateSessionID(new BIDesignSessionIDInfo("127.0.0.1", new BIWeblet(), UserControl.getInstance().getSuperManagerID()));
        String dezi = "op=bi_dezi&sessionID=" + sid + "&cmd=";
        assertEquals("[]", server.get(dezi + "get_accessable_packages"));
        assertEquals("{}", server.get(dezi + "get_accessable_tables_of_one_package&package_name=sales"));
        assertEquals(0, new JSONObject(server.get(dezi + "get_accessable_search_result&keyword=a")).getJSONArray("tables").length());
        assertEquals("no_privilege", server.get(dezi + "get_dimension_field_value&type=0&config="
                + encode("[{\"connection_name\":\"h2\",\"schema_name\":\"PUBLIC\",\"table_name\":\"CUSTOMER\",\"field_name\":\"CITY\"}]")));
    }
}
