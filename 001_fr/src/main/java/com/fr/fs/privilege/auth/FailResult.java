/*
 * Failed authentication result: success is always false, no authentication is carried, and the
 * message holds the reason.
 */
package com.fr.fs.privilege.auth;

/**
 * 认证失败, 带原因
 */
public class FailResult implements AuthenticateResult {

    private String message;

    public FailResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean success() {
        return false;
    }

    public FSAuthentication getFSAuthentication() {
        return null;
    }
}
