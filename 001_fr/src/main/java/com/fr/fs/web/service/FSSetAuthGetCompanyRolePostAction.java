/*
 * Serves "auth_getjrole_post" for a caller with the custom-module privilege. It lists the posts of
 * the company roles in the department given by "departid", as a JSON array of postName and postId.
 * The role whose post is the post-all ID is left out.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetCompanyRolePostAction extends ActionNoSessionCMD {
    /**
     * 获取动作命令
     *
     * @return 设为 auth_getjrole_post
     */
    public String getCMD() {
        return "auth_getjrole_post";
    }

    /**
     * 获取该部门下所有的岗位
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }

        String departid = WebUtils.getHTTPRequestParameter(req, "departid");
        //获取该部门下的公司角色
        List roles = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByDepartMent(Long.valueOf(departid));
        JSONArray postAry = new JSONArray();
        for (Iterator itr = roles.iterator(); itr.hasNext(); ) {
            CompanyRole role = (CompanyRole) itr.next();
            // Roles on the post-all ID are skipped, so only concrete posts are listed.
            if (role.getPostId() == CompanyRoleControl.getInstance().getPostAllID()) {
                continue;
            }
            // The output has one entry per remaining role, in the order the DAO returns them.
            Post post = PostControl.getInstance().getPost(role.getPostId());
            JSONObject ja = new JSONObject();
            ja.put("postName", post.getPostname());
            // The post id is sent as a string.
            ja.put("postId", post.getId() + "");
            postAry.put(ja);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(postAry);
        writer.flush();
        writer.close();
    }
}
