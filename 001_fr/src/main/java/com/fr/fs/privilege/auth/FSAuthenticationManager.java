/*
 * Looks up the platform authentication stored in the HTTP session under the privilege key.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.web.FSConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 会话中的平台认证
 */
public class FSAuthenticationManager {

    private FSAuthenticationManager() {
    }

    /**
     * 没有会话或没有登录时返回null
     */
    public static FSAuthentication exAuth4FineServer(HttpServletRequest req) {
        // getSession(false) does not create a session just for the lookup, so requests without one
        // leave none behind and get null.
        HttpSession session = req.getSession(false);
        return session == null ? null : (FSAuthentication) session.getAttribute(FSConstants.P_KEYS.PRIVILEGE_AUTHENCATION_KEY);
    }
}
