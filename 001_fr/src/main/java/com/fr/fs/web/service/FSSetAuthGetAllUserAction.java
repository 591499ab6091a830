/*
 * Serves "auth_getallusers" for a caller who holds both the custom-module and the privilege-module
 * privileges. It writes a JSON array of the users that findAllAuthUser returns for that caller,
 * filtered by an optional case-insensitive keyword on username or realname. The root manager can
 * be appended at the end.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 动作Action
 */
public class FSSetAuthGetAllUserAction extends ActionNoSessionCMD {
    /**
     * 获取该动作的命令
     *
     * @return 返回该动作的命令
     */
    public String getCMD() {
        return "auth_getallusers";
    }

    /**
     * 执行动作
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 如果执行发生异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        long currentUserId = ServiceUtils.getCurrentUserID(req);
        // Both privileges are required, and missing either one throws. The writer above is already
        // created at this point.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(currentUserId) ||
                !ModuleControl.getInstance().hasPrivilegeModulePrivilege(currentUserId)) {
            throw new NoPrivilegeException();
        }
        String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        // A missing keyword becomes the empty string, which every string contains, so no user is
        // filtered out.
        if (keyword == null) {
            keyword = "";
        }

        List allUsers = UserControl.getInstance().findAllAuthUser(currentUserId);
        int size = allUsers.size();
        JSONArray usersAry = new JSONArray();
        for (int i = 0; i < size; i++) {
            User user = (User) allUsers.get(i);
            // The keyword is tested against the non-editable JSON, but the editable JSON is what
            // goes into the result.
            JSONObject userJson = user.createUnEditInfoJSONConfig();
            if (isKeywordInUserInfo(userJson, keyword)) {
                usersAry.put(user.createEditInfoJSONConfig());
            }
        }
        String flag = WebUtils.getHTTPRequestParameter(req, "includeroot");
        // Only the exact value "true" adds the root manager. That entry has just username and
        // realname and skips the keyword filter.
        if (ComparatorUtils.equals(flag, "true")) {
            //添加超级管理员
            JSONObject rootManagerInfo = new JSONObject();
            rootManagerInfo.put("username", PrivilegeManager.getInstance().getRootManagerName());
            rootManagerInfo.put("realname", PrivilegeManager.getInstance().getRootManagerRealname());
            usersAry.put(rootManagerInfo);
        }
        writer.print(usersAry.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Matches when the keyword occurs in username or in realname. A missing field reads as empty,
     * so it matches only an empty keyword.
     */
    private boolean isKeywordInUserInfo(JSONObject user, String keyword) {
        String username = user.optString("username", "");
        if (containsNoCase(username, keyword)) {
            return true;
        }
        String realname = user.optString("realname", "");
        if (containsNoCase(realname, keyword)) {
            return true;
        }
        return false;
    }

    /**
     * Both sides are upper-cased before contains. For example, "Admin" and "adm" become "ADMIN"
     * and "ADM", which match.
     */
    private boolean containsNoCase(String str, String keyword) {
        str = str.toUpperCase();
        keyword = keyword.toUpperCase();
        return str.contains(keyword);
    }
}
