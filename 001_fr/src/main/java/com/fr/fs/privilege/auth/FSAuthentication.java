/*
 * Platform login identity: the user's info and whether that user is the root administrator.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;

/**
 * 平台的登录认证
 */
public interface FSAuthentication {

    UserInfo getUserInfo();

    boolean isRoot();
}
