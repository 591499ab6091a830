/*
 * Serves "sc_getconnectioninfo" for a caller with the privilege-module privilege. It walks every
 * configured connection name and keeps those the user holds a data-connection privilege for, or
 * all of them when the user ID equals the super custom-role ID. With a non-blank "all" parameter,
 * each kept connection is written by name only. Otherwise only JDBC connections are written, with
 * name, driver, URL and user, and an empty password field.
 */
package com.fr.fs.web.service;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取数据连接信息的动作命令
 */
public class FSSetAuthGetConnectionInfo extends ActionNoSessionCMD {

    /**
     * 获取数据连接信息的动作命令
     *
     * @return 设为 sc_getconnectioninfo
     */
    public String getCMD() {
        return "sc_getconnectioninfo";
    }

    /**
     * 返回当前用户有权限的数据连接信息
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        Iterator it = DatasourceManager.getInstance().getConnectionNameIterator();
        JSONArray ja = new JSONArray();

        // The user's connection privileges are loaded once before the loop, and names are checked
        // by exact match.
        Set allDataConnectionPrivs = UserControl.getInstance().getAllDataConnectionPrivileges(userID);

        String allConnection = WebUtils.getHTTPRequestParameter(req, "all");//是否所有连接

        while (it.hasNext()) {
            String name = (String) it.next();
            if (userID != CustomRoleControl.getInstance().getSuperCustomRoleID() && !allDataConnectionPrivs.contains(name)) {
                continue;
            }
            // The connection is fetched before the "all" branch, though only the JDBC branch reads
            // it.
            Connection connection = DatasourceManager.getInstance().getConnection(name);
            JSONObject jo = new JSONObject();
            // Any non-blank value of "all", "false" included, selects the name-only output.
            if (StringUtils.isNotBlank(allConnection)) {
                jo.put("name", name);
                ja.put(jo);
                continue;
            }
            // In detailed mode, connections that are not JDBC connections are omitted.
            if (!(connection instanceof JDBCDatabaseConnection)) {
                continue;
            }
            jo.put("name", name);
            jo.put("driver", connection.getDriver());
            jo.put("url", ((JDBCDatabaseConnection) connection).getURL());
            jo.put("user", ((JDBCDatabaseConnection) connection).getUser());
            // The password key is always present and set to an empty string.
            jo.put("password", "");
            ja.put(jo);
        }
        writer.print(ja);
        writer.flush();
        writer.close();
    }
}
