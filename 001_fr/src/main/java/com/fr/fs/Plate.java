/*
 * A named platform plug-in that reports the privileges a role holds within it.
 */
package com.fr.fs;

import java.util.Set;

/**
 * 平台插件(如流程, 定时调度), 有自己的一组角色权限
 */
public interface Plate {

    String getName();

    /**
     * 角色在本插件中的权限
     */
    Set getRolePrivileges(long roleId, boolean isCompanyRole) throws Exception;
}
