/*
 * Looks up platform user details for the process module: display names, department names and
 * e-mail. Each returns a fallback value instead of throwing when the user or the data is missing.
 * Every single-user lookup goes through getUser, which turns any exception into null. unique
 * removes duplicate ids while keeping their order, and P is a shortcut to the ProcessManager
 * singleton.
 */
package com.fr.web.core.process;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.UserControl;
import com.fr.stable.StringUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 流程所用的平台用户信息
 */
public class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * 真实姓名, 没有时为用户名; 没有这个用户时为空字符串
     */
    public static String getUserName(long userId) {
        User user = getUser(userId);
        if (user == null) {
            return "";
        }
        return StringUtils.isNotBlank(user.getRealname()) ? user.getRealname() : user.getUsername();
    }

    /**
     * withID时带上用户名, 如"张三(zhangsan)"
     */
    public static String getUserName(long userId, boolean withID) {
        User user = getUser(userId);
        // Without withID, or for an unknown user, this gives the same result as the one-argument
        // form, so an unknown user gives "".
        if (!withID || user == null) {
            return getUserName(userId);
        }
        // The username is appended even when it is also the display name, so a user with no real
        // name gives "zhangsan(zhangsan)".
        return getUserName(userId) + "(" + user.getUsername() + ")";
    }

    /**
     * 所在部门的名字, 多个时以逗号分隔
     */
    public static String getUserDepartmentName(long userId) {
        // The LinkedHashSet drops a department reached through several roles and keeps first-seen
        // order.
        Set<String> names = new LinkedHashSet<String>();
        try {
            // Each of the user's company roles points to a department; roles or departments that
            // are not found are skipped.
            for (Long roleId : FSConfig.getInstance().getControl().getCompanyRoleDAO().getRoleIDsOfUser(userId)) {
                CompanyRole role = (CompanyRole) FSConfig.getInstance().getControl().getCompanyRoleDAO().findByID(roleId.longValue());
                Department department = role == null ? null : DepartmentControl.getInstance().getDepartment(role.getDepartmentId());
                if (department != null) {
                    names.add(department.getName());
                }
            }
        } catch (Exception e) {
            // 查不到部门时没有部门名
        }
        // Names collected before any exception are still joined: "sales" and "finance" give
        // "sales,finance", and no department gives "".
        StringBuffer sb = new StringBuffer();
        for (String name : names) {
            sb.append(sb.length() == 0 ? "" : ",").append(name);
        }
        return sb.toString();
    }

    /**
     * 没有这个用户或没填邮箱时为null
     */
    public static String getUserEmail(long userId) {
        User user = getUser(userId);
        // A blank address is reported as null, the same as a missing user.
        return user == null || StringUtils.isBlank(user.getEmail()) ? null : user.getEmail();
    }

    /**
     * True when the user does not exist or cannot be read.
     */
    public static boolean invalidUser(long userId) {
        return getUser(userId) == null;
    }

    /**
     * 去重, 保持先后
     */
    public static long[] unique(long[] ids) {
        Set<Long> set = new LinkedHashSet<Long>();
        for (int i = 0; i < ids.length; i++) {
            // Later duplicates are ignored, so {3,1,3,2} becomes {3,1,2}.
            set.add(new Long(ids[i]));
        }
        long[] result = new long[set.size()];
        int i = 0;
        for (Long id : set) {
            result[i++] = id.longValue();
        }
        return result;
    }

    public static ProcessManager P() {
        return ProcessManager.getInstance();
    }

    /**
     * Exceptions are swallowed so that callers only have to handle null.
     */
    private static User getUser(long userId) {
        try {
            return UserControl.getInstance().getUser(userId);
        } catch (Exception e) {
            return null;
        }
    }
}
