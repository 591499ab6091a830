// Stand-in for the host's sheet privilege: the roles a sheet is hidden from.
package com.fr.privilege.finegrain;

import java.util.HashSet;
import java.util.Set;

public class WorkSheetPrivilegeControl {

    private Set<String> invisibleRoles = new HashSet<String>();

    public void addInvisibleRole(String role) {
        invisibleRoles.add(role);
    }

    /**
     * 用户有角色, 并且每个角色都看不到这个sheet时为true
     */
    public boolean checkInvisible(String[] roles) {
        if (roles == null || roles.length == 0) {
            return false;
        }
        for (int i = 0; i < roles.length; i++) {
            if (!invisibleRoles.contains(roles[i])) {
                return false;
            }
        }
        return true;
    }
}
