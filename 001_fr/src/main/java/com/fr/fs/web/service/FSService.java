/*
 * Checks that the caller is allowed into the platform, then hands the request to one of the
 * platform actions in ACTIONS. The vote comes from the inherited getFSVote. A refused vote ends
 * the request with HTTP 401, and no action runs. An allowed vote passes the request to
 * WebActionsDispatcher, which picks the action from ACTIONS. The ACTIONS instances are static, so
 * every request shares the same objects.
 */
package com.fr.fs.web.service;

import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***********************************************************************
 * 平台的集中Action处理, 先登录(会话中没有认证时用请求带来的用户名和密码)
 **********************************************************************/
public class FSService extends AbstractFSAuthService {
    /**
     * The op value that actionOP returns for this service.
     */
    public static final String OP_NAME = "fs";

    /***********************************************
     *  所有的Action，需要在这里修改
     **********************************************/
    private static ActionCMD ACTIONS[] = {
        new FSEntryAddFolderAction(),
        new FSEntryAddReportAction(),
        new FSEntryAddAnalyAction(),
        new FSEntryAddBIReportAction(),
        new FSEntryGetFolderAction(),
        new FSEntryGetReportsAction(),
        new FSSetAuthGetAllRoleForESAction(),
        new FSSetAuthGetAllUserAction(),
        new FSSetAuthGetCompanyRoleAuthAction(),
        new FSSetAuthGetCompanyRolePostAction(),
        new FSSetAuthGetSpecialDepartAction(),
        new FSSetAuthGetConnectionInfo(),
        new FSSetAuthGetMonitorInfoAction(),
        new FSSetAuthSaveAction(),
        new FSSetAuthTemplatePrivilegeSaveAction(),
        new FSSetAuthSetHttpProviderAction(),
        new ADHOCInitAnalysisPanelAction()
    };

    /**
     * Returns OP_NAME, the op string this service answers to among the services registered in
     * ReportServer.
     */
    public String actionOP() {
        return OP_NAME;
    }

    /**
     * 没有登录(或用户名密码不对)时回401
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The vote must be taken before dispatching, because the dispatcher itself does no login
        // check.
        PrivilegeVote vote = getFSVote(req, res);
        if (!vote.isAllowed()) {
            // The vote's reason goes out as the error message of the 401 response.
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED, vote.getReason());
            return;
        }
        //通过 cmd 去找到对应的方法
        WebActionsDispatcher.dealForActionCMD(req, res, ACTIONS);
    }
}
