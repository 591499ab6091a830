/*
 * Successful result that wraps the authentication given to the constructor; success is always true
 * and that object is returned as is.
 */
package com.fr.fs.privilege.auth;

/**
 * 认证成功, 带认证
 */
public class SuccessResult implements AuthenticateResult {

    private FSAuthentication authentication;

    public SuccessResult(FSAuthentication authentication) {
        this.authentication = authentication;
    }

    public boolean success() {
        return true;
    }

    public FSAuthentication getFSAuthentication() {
        return authentication;
    }
}
