// Stand-in for the host's privilege session: a login keeps the loaded authentication in the HTTP session.
package com.fr.privilege.session;

import com.fr.privilege.base.PrivilegeLoader;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PrivilegeInfoSessionMananger {

    public static final String AUTHENTICATION_KEY = "fr_authentication";

    private PrivilegeInfoSessionMananger() {
    }

    public static void login(PrivilegeLoader loader, HttpSession session, HttpServletResponse res) throws Exception {
        session.setAttribute(AUTHENTICATION_KEY, loader.load());
    }
}
