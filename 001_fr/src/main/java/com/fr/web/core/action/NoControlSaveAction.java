/*
 * Handles "no_control_save". It removes the privilege filter from both the PrivilegeManager
 * singleton and PrivilegeFilterRegister, then persists the manager and answers with a
 * single-quoted status object.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 没有权限控制的情况下，保存权限配置。
 */
public class NoControlSaveAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrivilegeManager.getInstance().setPrivilegeFilter(null);
        PrivilegeFilterRegister.removePrivilegeFilter();
        PrintWriter out = WebUtils.createPrintWriter(res);
        // A failed write is swallowed without logging: the client gets only the failure status,
        // and the in-memory filter stays cleared.
        try {
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            out.println("{'status':'success'}");
        } catch (Exception e) {
            out.println("{'status':'failure'}");
        }
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "no_control_save";
    }
}
