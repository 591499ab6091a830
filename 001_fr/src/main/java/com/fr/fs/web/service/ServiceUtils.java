/*
 * Returns the id of the logged-in user of a request, and throws NoPrivilegeException when the
 * request carries no authentication.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.NoPrivilegeException;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务用的工具
 */
public class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * 会话中登录用户的id, 超级管理员为UserControl.getSuperManagerID(); 没有登录时抛出NoPrivilegeException
     */
    public static long getCurrentUserID(HttpServletRequest req) throws Exception {
        // Null means the request has no authentication, so the method throws instead of returning
        // an id.
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        if (auth == null) {
            throw new NoPrivilegeException();
        }
        // A root login has no ordinary user info, so it maps to the super manager id from
        // UserControl. Any other login returns its own user id.
        return auth.isRoot() ? UserControl.getInstance().getSuperManagerID() : auth.getUserInfo().getId();
    }
}
