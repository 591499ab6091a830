/*
 * Loads departments through the platform's DAO session and lists those a user may manage as tree
 * nodes with id, text and parentId. The super manager sees every department. Anyone else sees only
 * departments whose id is in the set returned by UserControl.getManagedIDs.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 部门
 */
public class DepartmentControl {

    private static final DepartmentControl INSTANCE = new DepartmentControl();

    private DepartmentControl() {
    }

    public static DepartmentControl getInstance() {
        return INSTANCE;
    }

    public Department getDepartment(long id) throws Exception {
        // Loaded by primary key; CompanyRoleControl.getRoleName treats a null result as a missing
        // department and shows its id.
        return (Department) FSConfig.getInstance().getControl().getSession().load(Department.TABLE_MAPPER, id);
    }

    /**
     * 用户可管理的部门: 超级管理员为所有部门, 其他用户为其角色有部门权限的部门; withAll时先列出"全部部门"
     */
    public JSONArray getDepartmentInfoPrivilege(long userId, boolean withAll) throws Exception {
        JSONArray ja = new JSONArray();
        if (withAll) {
            JSONObject all = new JSONObject();
            all.put("id", CompanyRoleControl.getInstance().getDepartmentAllID());
            all.put("text", FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME);
            ja.put(all);
        }
        boolean isSuper = userId == UserControl.getInstance().getSuperManagerID();
        Set<Long> ids = UserControl.getInstance().getManagedIDs(userId, true);
        // Loads every department and filters in memory, so the cost follows the whole table, not
        // the user's share.
        List departments = FSConfig.getInstance().getControl().getSession().list(Department.TABLE_MAPPER, null);
        for (Iterator it = departments.iterator(); it.hasNext(); ) {
            Department department = (Department) it.next();
            // isSuper is checked first, so for the super manager the managed-id set is fetched but
            // never consulted.
            if (isSuper || ids.contains(new Long(department.getId()))) {
                JSONObject jo = new JSONObject();
                jo.put("id", department.getId());
                jo.put("text", department.getName());
                jo.put("parentId", department.getParentid());
                ja.put(jo);
            }
        }
        return ja;
    }
}
