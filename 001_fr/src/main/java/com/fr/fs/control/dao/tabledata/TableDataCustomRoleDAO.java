/*
 * Reads and writes custom role privileges by role name instead of id. Every method resolves the
 * name through CustomRoleDAO.findByName, then delegates to the matching CustomRoleDAO method with
 * that id. Update inputs are passed through unchanged, so they take the shapes the RoleDAO update
 * methods expect. Entry privileges read back are converted to EntryTypeAndID.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.RoleDAO;

import java.util.List;
import java.util.Set;

/**
 * 表数据中的自定义角色(id不大于-1000)的权限, 按角色名读写; 取出的权限与角色缓存中的一样
 */
public class TableDataCustomRoleDAO {

    private static final TableDataCustomRoleDAO INSTANCE = new TableDataCustomRoleDAO();

    private TableDataCustomRoleDAO() {
    }

    public static TableDataCustomRoleDAO getInstance() {
        return INSTANCE;
    }

    public void updateEntryPrivileges(String rolename, List add, List remove) throws Exception {
        dao().updateEntryPrivileges(roleID(rolename), add, remove);
    }

    public void updateModulePrivileges(String rolename, List add, List remove) throws Exception {
        dao().updateModulePrivileges(roleID(rolename), add, remove);
    }

    public void updateTemplatePrivileges(String rolename, List add, List remove) throws Exception {
        dao().updateTemplatePrivileges(roleID(rolename), add, remove);
    }

    public void updateDepAndCrolePrivilege(String rolename, List add, List remove) throws Exception {
        dao().updateDepAndCRolePrivileges(roleID(rolename), add, remove);
    }

    public void updateDataConnectionPrivileges(String rolename, List add, List remove) throws Exception {
        dao().updateDataConnectionPrivileges(roleID(rolename), add, remove);
    }

    /**
     * EntryTypeAndID的集合
     */
    public Set getEntryPrivileges(String rolename) throws Exception {
        // Converted so callers get the same element type that updateEntryPrivileges takes.
        return RoleDAO.toEntryTypeAndIDs(dao().getEntryPrivileges(roleID(rolename)));
    }

    public Set getModulePrivileges(String rolename) throws Exception {
        return dao().getModulePrivileges(roleID(rolename));
    }

    public Set getTemplatePrivileges(String rolename) throws Exception {
        return dao().getTemplatePrivileges(roleID(rolename));
    }

    public Set getDepAndCrolePrivileges(String rolename) throws Exception {
        return dao().getDepAndCrolePrivileges(roleID(rolename));
    }

    public Set getDataConnectionPrivileges(String rolename) throws Exception {
        return dao().getDataConnectionPrivileges(roleID(rolename));
    }

    private static CustomRoleDAO dao() {
        // Looked up on every call, so it follows whichever control FSConfig holds at that time.
        return FSConfig.getInstance().getControl().getCustomRoleDAO();
    }

    /**
     * 没有这个角色时抛出异常
     */
    private static long roleID(String rolename) throws Exception {
        // An unknown name aborts before any privilege row is read or written, so no update is
        // applied for a missing role.
        CustomRole role = dao().findByName(rolename);
        if (role == null) {
            throw new IllegalArgumentException("No custom role: " + rolename);
        }
        return role.getId();
    }
}
