// Stand-in for the host's authentication lookup: the authentication kept in the caller's session.
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AuthenticationFactory {

    private AuthenticationFactory() {
    }

    /**
     * 会话中登录时存下的认证, 没有登录时返回null
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        return session == null ? null : (Authentication) session.getAttribute(PrivilegeInfoSessionMananger.AUTHENTICATION_KEY);
    }
}
