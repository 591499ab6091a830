/*
 * Dispatches platform requests by their "cmd" parameter. USER_ACTIONS is checked first, and a
 * matching action runs with the authenticated user's name, or a null name when there is none. Any
 * other cmd goes to WebActionsDispatcher together with the ACTIONS table. A command must be
 * registered in one of these two arrays for this service to reach it.
 */
package com.fr.web.core.action;

import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action.user.UserInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***********************************************************************
 * 平台的集中Action处理
 **********************************************************************/
public class PlatformService extends OperationAction {
    /**
     * The op under which this service answers, returned by actionOP.
     */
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
        new RefreshRolesAction(),
        new OperatorListAction(),
        new ReportOpDetailAction(),
        new EmailSendAction(),
        new PrintOverAction(),
        new WriteOfflineVerifyAction()
    };

    /**
     * 给登录用户做的Action
     */
    private static UserActionCMD USER_ACTIONS[] = {
        new DesignExecuteReportAction()
    };

    public String actionOP() {
        return OP_NAME;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        //通过 cmd 去找到对应的方法, 先找给用户做的
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // A cmd listed here wins over any same-named entry in ACTIONS, because the method returns
        // after the first match.
        for (int i = 0; i < USER_ACTIONS.length; i++) {
            // getCMD() is the receiver, so a null cmd matches nothing here and falls through to
            // the dispatcher.
            if (USER_ACTIONS[i].getCMD().equals(cmd)) {
                Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
                // This caller always passes null as the extra argument.
                USER_ACTIONS[i].actionCMD4User(req, res, new UserInfo(auth == null ? null : auth.getUsername()), null);
                return;
            }
        }
        WebActionsDispatcher.dealForActionCMD(req, res, ACTIONS);
    }
}
