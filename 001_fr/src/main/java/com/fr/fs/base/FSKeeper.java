/*
 * Votes on platform access. With no authentication, or when the user control no longer finds the
 * authenticated user, the vote is NOT_LOGIN; anything else gets ALLOW.
 */
package com.fr.fs.base;

import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.privilege.base.PrivilegeVote;

/**
 * 有认证, 且其用户仍在时允许访问
 */
public class FSKeeper {

    public PrivilegeVote access(FSAuthentication auth) throws Exception {
        if (auth == null || UserControl.getInstance().getUser(auth.getUserInfo().getId()) == null) {
            return PrivilegeVote.NOT_LOGIN;
        }
        return PrivilegeVote.ALLOW;
    }
}
