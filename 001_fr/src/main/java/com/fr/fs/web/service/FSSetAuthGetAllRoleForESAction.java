/*
 * Serves the "auth_getallrolefores" command. It checks that the caller is either a root
 * authentication or holds the custom-module privilege. It then writes one JSON array that holds
 * all company-role info followed by all custom-role info.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllRoleForESAction extends ActionNoSessionCMD {

    /**
     * 获取动作命令
     *
     * @return 返回相应的动作命令
     */
    public String getCMD() {
        return "auth_getallrolefores";
    }

    /**
     * 动作
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        // isSuper becomes true only when the request authenticates as root. A null authentication
        // counts as not super and does not fail.
        boolean isSuper = false;
        if(authentication != null && authentication.isRoot()) {
            isSuper = true;
        }
        // Either condition is enough: a root caller passes without the custom-module privilege,
        // and a non-root caller needs it.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userID) && !isSuper) {
            throw new NoPrivilegeException();
        }
        // The writer is created only after the privilege check, so a rejected request writes
        // nothing.
        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONArray companyRoleAry = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
        //合并已有公司角色信息和自定义角色
        JSONArray customRoleAry = CustomRoleControl.getInstance().getAllCustomRoleInfo();
        // Custom roles are appended to the array returned for company roles, so company roles come
        // first in the output.
        for (int i = 0, size = customRoleAry.length(); i < size; i++) {
            companyRoleAry.put(customRoleAry.get(i));
        }

        writer.print(companyRoleAry.toString());
        writer.flush();
        writer.close();
    }
}
