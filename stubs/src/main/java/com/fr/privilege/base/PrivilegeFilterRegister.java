// Stand-in for the host's filter register: the template privilege filter in force.
package com.fr.privilege.base;

public class PrivilegeFilterRegister {

    private static PrivilegeFilter filter;

    private PrivilegeFilterRegister() {
    }

    public static synchronized void registPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        filter = privilegeFilter;
    }

    public static synchronized void removePrivilegeFilter() {
        filter = null;
    }

    public static synchronized PrivilegeFilter getPrivilegeFilter() {
        return filter;
    }
}
