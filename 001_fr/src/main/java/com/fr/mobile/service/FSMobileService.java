/*
 * Routes requests under the mobile op to one of the mobile client actions in ACTIONS, through
 * WebActionsDispatcher. Unlike FSService, process makes no login or vote check before dispatching.
 */
package com.fr.mobile.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action.OperationAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 手机客户端的集中Action处理
 */
public class FSMobileService extends OperationAction {
    /**
     * The op value that actionOP returns for this service.
     */
    public static final String OP_NAME = "mobile";

    /**
     * 所有的Action，需要在这里修改
     */
    private static ActionCMD ACTIONS[] = {
        new FSMainIsOKForMobileAction(),
        new FSMobileInitDataAction(),
        new FSMobileGetLaunchImageAction(),
        new FSMobileGetHomePageURLAction(),
        new FSMobileIsDevBindAction(),
        new FSMobileBindOrUnBindDevAction(),
        new FSMobileBindDevAction(),
        new FSMobileBindSingleDevAction()
    };

    /**
     * Returns OP_NAME, the op string this service answers to among the services registered in
     * ReportServer.
     */
    public String actionOP() {
        return OP_NAME;
    }

    /**
     * Dispatches straight away, with no authentication step here.
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        //通过 cmd 去找到对应的方法
        WebActionsDispatcher.dealForActionCMD(req, res, ACTIONS);
    }
}
