// Stand-in for the host's privilege filter register: the filter in force for requests.
package com.fr.privilege.base;

public class PrivilegeFilterRegister {

    private static PrivilegeFilter filter;

    private PrivilegeFilterRegister() {
    }

    /**
     * 不再有权限过滤
     */
    public static synchronized void removePrivilegeFilter() {
        filter = null;
    }

    public static synchronized void registPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        filter = privilegeFilter;
    }

    public static synchronized PrivilegeFilter getPrivilegeFilter() {
        return filter;
    }
}
