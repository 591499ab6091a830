package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***********************************************************************
 * 平台的集中Action处理
 **********************************************************************/
public class PlatformService extends OperationAction {
    public static final String OP_NAME = "platform";

    /***********************************************
     *  所有的Action，需要在这里修改
     **********************************************/
    private static ActionCMD ACTIONS[] = {
        new PlatformIntroduceAction(),
        new CompanyWebsiteAction(),
        new AuthTableSaveAction(),
        new LoginOptionSaveAction(),
        new NoControlSaveAction(),
        new RefreshRolesAction()
    };

    public String actionOP() {
        return OP_NAME;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        //通过 cmd 去找到对应的方法
        WebActionsDispatcher.dealForActionCMD(req, res, ACTIONS);
    }
}
