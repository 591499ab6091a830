/*
 * Parses and holds the operators of one report in a node: a leading type, then dash-separated ids,
 * each carrying its own type before an underscore. The instance methods work over the ids array:
 * they expand each id to platform users, test a user against ProcessManager.getUserOps, render
 * names for the client as JSON, and rebuild the string in toString. The static helpers take a
 * single id such as "1_4" and work without an instance. The leading type is only read back by
 * toString; every other method goes by the ids themselves.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 节点中一张报表的操作人, 写作"类型-操作人1-操作人2...".
 * 每个操作人写作"类型_id": 0用户, 1部门(部门中的人), 2公司角色, 3自定义角色; 如"0-0_3-0_5"为用户3和用户5.
 * 完成情况(completeState)中按操作人记录, 用户所对应的操作人见ProcessManager.getUserOps
 */
public class ProcessOperator {
    public static final int USER = 0;
    public static final int DEPARTMENT = 1;
    public static final int COMPANY_ROLE = 2;
    public static final int CUSTOM_ROLE = 3;

    /**
     * Stays -1, and ids stays empty, when the constructor gets null or an empty string; such an
     * operator covers no users and prints as "-1".
     */
    private int type = -1;
    private String[] ids = new String[0];

    public ProcessOperator(String operator) {
        if (operator == null || operator.length() == 0) {
            return;
        }
        // Example: "0-0_3-0_5" splits into ["0","0_3","0_5"], giving type 0 and ids ["0_3","0_5"];
        // a first part that is not a number makes parseInt throw NumberFormatException out of the
        // constructor.
        String[] parts = operator.split("-");
        type = Integer.parseInt(parts[0]);
        ids = new String[parts.length - 1];
        System.arraycopy(parts, 1, ids, 0, ids.length);
    }

    /**
     * 只取其中第offset个操作人, 逐一填报时用
     */
    public ProcessOperator(String operator, int offset) {
        this(operator);
        // With offset 1 on "0-0_3-0_5" ids becomes ["0_5"], so the count is 1 and only that id
        // matches; an offset outside 0..length-1 leaves no ids.
        ids = offset >= 0 && offset < ids.length ? new String[]{ids[offset]} : new String[0];
    }

    public int getOperatorCount() {
        return ids.length;
    }

    /**
     * Returns the internal array itself, so writing into it changes this operator.
     */
    public String[] getIds() {
        return ids;
    }

    /**
     * Joins the users of every id, then passes them through ProcessUtils.unique because a
     * department and a role can name the same user; no ids gives an empty array.
     */
    public long[] getAllUserId() {
        long[] userIds = new long[0];
        for (int i = 0; i < ids.length; i++) {
            userIds = ArrayUtils.addAll(userIds, getAllUserId(ids[i]));
        }
        return ProcessUtils.unique(userIds);
    }

    /**
     * Compares whole keys with equals, so "0_3" does not match "0_30"; the first id found among
     * the user's keys ends the loop.
     */
    public boolean isUnderTakeBy(long userId) {
        List<String> ops = ProcessManager.getUserOps(userId);
        for (int i = 0; i < ids.length; i++) {
            if (ops.contains(ids[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 操作人对应的全部用户: 用户就是其本身, 部门和角色为平台中属于它的用户
     */
    public static long[] getAllUserId(String key) {
        // A user id stands for itself: "0_3" yields [3] without touching the platform.
        if (getOperatorType(key) == USER) {
            return new long[]{Long.parseLong(key.substring(key.indexOf('_') + 1))};
        }
        long[] userIds = new long[0];
        try {
            // Other types scan every platform user and keep those whose keys contain this one, one
            // getUserOps lookup per user.
            List users = FSConfig.getInstance().getControl().getSession().list(User.TABLE_MAPPER, null);
            for (Iterator it = users.iterator(); it.hasNext(); ) {
                long userId = ((User) it.next()).getId();
                if (ProcessManager.getUserOps(userId).contains(key)) {
                    userIds = ArrayUtils.addAll(userIds, new long[]{userId});
                }
            }
        } catch (Exception e) {
            // A failure is only logged; the users collected up to that point are still returned.
            FRContext.getLogger().error(e.getMessage());
        }
        return userIds;
    }

    /**
     * 操作人的类型, 写法不对时为-1
     */
    public static int getOperatorType(String key) {
        // Example: "2_1" gives 2; null, "abc" with no underscore and "x_1" with a non-numeric
        // prefix all give -1.
        int i = key == null ? -1 : key.indexOf('_');
        try {
            return i < 0 ? -1 : Integer.parseInt(key.substring(0, i));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 操作人的名字: 用户名, 部门名, "部门,岗位"或角色名
     */
    public static String getOperatorName(String key) {
        try {
            // The id after the underscore is parsed first, so a non-numeric id falls to the catch
            // and the key comes back unchanged, as for an unknown type or a lookup that finds
            // nothing.
            long id = Long.parseLong(key.substring(key.indexOf('_') + 1));
            switch (getOperatorType(key)) {
                case USER:
                    return ProcessUtils.getUserName(id);
                case DEPARTMENT:
                    Department department = DepartmentControl.getInstance().getDepartment(id);
                    return department == null ? key : department.getName();
                case COMPANY_ROLE:
                    CompanyRole role = (CompanyRole) FSConfig.getInstance().getControl().getCompanyRoleDAO().findByID(id);
                    return role == null ? key : CompanyRoleControl.getInstance().getRoleName(role);
                case CUSTOM_ROLE:
                    CustomRole crole = CustomRoleControl.getInstance().getCustomRole(id);
                    return crole == null ? key : crole.getRolename();
                default:
                    return key;
            }
        } catch (Exception e) {
            return key;
        }
    }

    /**
     * [{value: 操作人, text: 名字, type: 类型}]
     */
    public JSONArray toJSONArray() {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < ids.length; i++) {
            JSONObject jo = new JSONObject();
            jo.put("value", ids[i]);
            jo.put("text", getOperatorName(ids[i]));
            jo.put("type", getOperatorType(ids[i]));
            ja.put(jo);
        }
        return ja;
    }

    public String toString() {
        // Inverse of the constructor: type 0 with ids ["0_3","0_5"] prints "0-0_3-0_5", which a
        // new ProcessOperator parses back.
        StringBuffer sb = new StringBuffer().append(type);
        for (int i = 0; i < ids.length; i++) {
            sb.append('-').append(ids[i]);
        }
        return sb.toString();
    }
}
