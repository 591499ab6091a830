/*
 * Authentication backed by a user record. root starts false and is true only after setRoot, so
 * code building one for the super manager must set it.
 */
package com.fr.fs.privilege.entity;

import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.auth.FSAuthentication;

/**
 * 平台库中用户(或超级管理员)的认证
 */
public class DaoFSAuthentication implements FSAuthentication {

    private UserInfo userInfo;
    private boolean root = false;

    public DaoFSAuthentication(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
}
