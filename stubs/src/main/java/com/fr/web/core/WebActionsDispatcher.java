// Stand-in for the host's command dispatcher: picks the action whose getCMD() equals the `cmd` parameter.
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    /**
     * 按cmd找到对应的action, ActionCMD另外得到参数sessionID
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, ActionCMD[] actions) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        for (int i = 0; i < actions.length; i++) {
            if (actions[i].getCMD().equals(cmd)) {
                actions[i].actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
                return;
            }
        }
        FRContext.getLogger().error("No action for cmd: " + cmd);
        res.sendError(HttpServletResponse.SC_NOT_FOUND, "No action for cmd: " + cmd);
    }

    /**
     * 按cmd找到对应的不需要sessionID的action
     */
    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res, ActionNoSessionCMD[] actions) throws Exception {
        dealForActionCMD(req, res, actions);
    }
}
