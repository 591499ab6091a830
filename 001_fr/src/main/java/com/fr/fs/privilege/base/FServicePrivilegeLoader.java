/*
 * Builds the session authentication for one login from the username, custom role names and
 * department posts passed in. Each call to load creates a new authentication with the root flag
 * set by comparing against the configured root manager name.
 */
package com.fr.fs.privilege.base;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeLoader;

/**
 * 登录时把用户的自定义角色名和部门岗位放进会话的认证; 超级管理员的名字得到root认证
 */
public class FServicePrivilegeLoader implements PrivilegeLoader {

    private String username;
    private String[] roleNames;
    private String[] departmentPosts;

    public FServicePrivilegeLoader(String username, String[] roleNames, String[] departmentPosts) {
        this.username = username;
        this.roleNames = roleNames;
        this.departmentPosts = departmentPosts;
    }

    public Authentication load() throws Exception {
        // No password is set; only the name, root flag and roles are filled in.
        UsernamePasswordAuthentication auth = new UsernamePasswordAuthentication(username, null);
        auth.setRoot(PrivilegeManager.getInstance().getRootManagerName() != null
                && ComparatorUtils.equals(username, PrivilegeManager.getInstance().getRootManagerName()));
        // Role names come first, then department posts, in one array; e.g. roles {a, b} and posts
        // {c} give {a, b, c}. Both arrays must be non-null.
        String[] roles = new String[roleNames.length + departmentPosts.length];
        System.arraycopy(roleNames, 0, roles, 0, roleNames.length);
        System.arraycopy(departmentPosts, 0, roles, roleNames.length, departmentPosts.length);
        auth.setRoles(roles);
        return auth;
    }
}
