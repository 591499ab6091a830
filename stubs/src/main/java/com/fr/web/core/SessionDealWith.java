// Stand-in for the host's session table: makes a session for a weblet under a new id, finds and closes it by id.
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionDealWith {

    private static Map<String, SessionProvider> sessions = new ConcurrentHashMap<String, SessionProvider>();

    private SessionDealWith() {
    }

    /**
     * 注册检查: 这里没有注册信息, 总是要提示
     */
    public static boolean generateSessionID_isPromptRegisted(HttpServletRequest req) {
        return true;
    }

    /**
     * 用请求的参数让weblet建一个会话并登记, 会话id也放进请求的属性sessionID;
     * weblet建不成时记日志, 回404, 返回null
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        Map parameters = new HashMap();
        for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            parameters.put(name, req.getParameter(name));
        }
        String sessionID = UUID.randomUUID().toString().replace("-", "");
        SessionProvider provider;
        try {
            provider = weblet.createSessionIDInfor(req, sessionID, parameters);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            res.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
            return null;
        }
        sessions.put(sessionID, provider);
        req.setAttribute("sessionID", sessionID);
        return sessionID;
    }

    public static boolean hasSessionID(String sessionID) {
        return sessionID != null && sessions.containsKey(sessionID);
    }

    /**
     * 没有这个会话时返回null
     */
    public static SessionProvider getSessionIDInfor(String sessionID) {
        return sessionID == null ? null : sessions.get(sessionID);
    }

    public static void closeSession(String sessionID) {
        SessionProvider provider = sessionID == null ? null : sessions.remove(sessionID);
        if (provider != null) {
            provider.release();
        }
    }
}
