/*
 * Platform no-privilege exception that adds only a no-argument constructor to the general one.
 */
package com.fr.fs.web;

/**
 * 平台中没有权限
 */
public class NoPrivilegeException extends com.fr.web.NoPrivilegeException {

    public NoPrivilegeException() {
        super();
    }
}
