/*
 * Adds nothing to the base filter, so its XML reading and writing are inherited unchanged.
 */
package com.fr.fs.privilege.auth;

/**
 * 模板按平台角色的模板权限控制
 */
public class AuthorityControlFilter extends BasePrivilegeFilter {

    public AuthorityControlFilter() {
    }
}
