/*
 * Outcome of a login attempt: a success flag and, on success, the platform authentication it
 * produced.
 */
package com.fr.fs.privilege.auth;

/**
 * 认证的结果
 */
public interface AuthenticateResult {

    boolean success();

    FSAuthentication getFSAuthentication();
}
