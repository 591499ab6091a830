package com.fr.fs.privilege.base;

/**
 * 权限相关的常量
 */
public class FSPrivilegeConstants {

    /**
     * 没有权限时的返回
     */
    public static final String NOPRISTR = "NOPRIVILEGE";
}
