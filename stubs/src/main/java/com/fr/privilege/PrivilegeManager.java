// Stand-in for the host's privilege manager: the current user's roles, read from the calculator's fr_authority.
package com.fr.privilege;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.util.Collection;

public class PrivilegeManager {

    /**
     * fr_authority可以是数组, 集合或逗号分开的文字; 没有时为空数组
     */
    public static String[] getRoleFromCalculator(Calculator calculator) {
        Object authority;
        try {
            authority = calculator.resolveVariable("fr_authority");
        } catch (UtilEvalError e) {
            authority = null;
        }
        if (authority instanceof Collection) {
            authority = ((Collection) authority).toArray();
        }
        if (authority instanceof Object[]) {
            Object[] array = (Object[]) authority;
            String[] roles = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                roles[i] = String.valueOf(array[i]);
            }
            return roles;
        }
        if (authority == null || authority.toString().trim().length() == 0) {
            return new String[0];
        }
        return authority.toString().trim().split("\\s*,\\s*");
    }
}
