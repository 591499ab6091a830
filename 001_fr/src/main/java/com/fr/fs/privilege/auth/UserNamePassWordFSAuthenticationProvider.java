/*
 * Singleton that checks a username and password login against the user store. It marks the login
 * as root when the name equals the configured root manager name.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.control.UserControl;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;

/**
 * 按用户名和密码认证: 权限配置中的超级管理员(认证标为root), 或库中的用户
 */
public class UserNamePassWordFSAuthenticationProvider {

    private static final UserNamePassWordFSAuthenticationProvider INSTANCE = new UserNamePassWordFSAuthenticationProvider();

    private UserNamePassWordFSAuthenticationProvider() {
    }

    public static UserNamePassWordFSAuthenticationProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false for any other authentication type or for credentials the store rejects, and
     * writes the root flag onto the passed object only on success.
     */
    public boolean authenticate(Authentication authentication) throws Exception {
        if (!(authentication instanceof UsernamePasswordAuthentication)) {
            return false;
        }
        UsernamePasswordAuthentication upa = (UsernamePasswordAuthentication) authentication;
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // A null root name never matches, so no user is root when none is configured.
        boolean isRoot = pm.getRootManagerName() != null && ComparatorUtils.equals(upa.getUsername(), pm.getRootManagerName());
        // Being root does not skip this lookup: the root manager must also be found by getUser
        // with that password.
        if (UserControl.getInstance().getUser(upa.getUsername(), upa.getPassword()) == null) {
            return false;
        }
        upa.setRoot(isRoot);
        return true;
    }
}
