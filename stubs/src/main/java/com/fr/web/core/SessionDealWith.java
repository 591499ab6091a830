// Stand-in for the host's session registry: the opened reports by session id.
package com.fr.web.core;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

public class SessionDealWith {

    private static Map<String, SessionIDInfor> sessions = new Hashtable<String, SessionIDInfor>();
    private static long lastID = 0;

    private SessionDealWith() {
    }

    /**
     * 登记一个会话, 返回新的会话id
     */
    public static synchronized String generateSessionID(SessionIDInfor infor) {
        String sessionID = String.valueOf(++lastID);
        infor.setSessionID(sessionID);
        sessions.put(sessionID, infor);
        return sessionID;
    }

    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        return sessionID == null ? null : sessions.get(sessionID);
    }

    public static boolean hasSessionID(String sessionID) {
        return getSessionIDInfor(sessionID) != null;
    }

    public static void closeSession(String sessionID) {
        if (sessionID != null) {
            sessions.remove(sessionID);
        }
    }

    /**
     * 注册检查: 未注册时总要提示, 这里总是提示
     */
    public static boolean generateSessionID_isPromptRegisted(HttpServletRequest req) {
        return true;
    }
}
