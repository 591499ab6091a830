// Stand-in for the host's session table: registers a session (or makes one for a weblet) under a new id, finds and closes it by id.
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

    private static Map<String, SessionIDInfor> sessions = new ConcurrentHashMap<String, SessionIDInfor>();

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
        String sessionID = newSessionID();
        SessionProvider provider;
        try {
            provider = weblet.createSessionIDInfor(req, sessionID, parameters);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            res.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
            return null;
        }
        ((SessionIDInfor) provider).sessionID = sessionID;
        sessions.put(sessionID, (SessionIDInfor) provider);
        req.setAttribute("sessionID", sessionID);
        return sessionID;
    }

    /**
     * 登记一个会话, 返回新的会话id
     */
    public static String generateSessionID(SessionIDInfor infor) {
        String sessionID = newSessionID();
        infor.sessionID = sessionID;
        sessions.put(sessionID, infor);
        return sessionID;
    }

    private static String newSessionID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean hasSessionID(String sessionID) {
        return sessionID != null && sessions.containsKey(sessionID);
    }

    /**
     * 没有这个会话时返回null
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        return sessionID == null ? null : sessions.get(sessionID);
    }

    public static void closeSession(String sessionID) {
        SessionIDInfor provider = sessionID == null ? null : sessions.remove(sessionID);
        if (provider != null) {
            provider.release();
        }
    }

    /**
     * 会话还在时记下这次访问
     */
    public static void updateSessionID(String sessionID) {
        SessionIDInfor provider = getSessionIDInfor(sessionID);
        if (provider != null) {
            provider.updateTime();
        }
    }
}
