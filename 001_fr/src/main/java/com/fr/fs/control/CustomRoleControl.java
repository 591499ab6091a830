/*
 * Manages custom roles through a DAO fetched from the platform config on every call. It lists them
 * as JSON, resolves a user's roles, and applies privilege changes. Each update writes to storage
 * first. It then refreshes that role's entry in the custom role cache, or, if the role is not
 * cached, rebuilds the whole cache from storage, which already holds the change.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.RoleDAO;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 自定义角色
 */
public class CustomRoleControl {

    private static final CustomRoleControl INSTANCE = new CustomRoleControl();

    private CustomRoleControl() {
    }

    public static CustomRoleControl getInstance() {
        return INSTANCE;
    }

    /**
     * 超级管理员的角色id, 也是超级管理员的用户id(见UserControl.getSuperManagerID)
     */
    public long getSuperCustomRoleID() {
        return FSConstants.CUSTOMROLE.SUPER_ROLE_ID;
    }

    private CustomRoleDAO getDAO() {
        return FSConfig.getInstance().getControl().getCustomRoleDAO();
    }

    public CustomRole getCustomRole(long id) throws Exception {
        return (CustomRole) getDAO().findByID(id);
    }

    public JSONArray getAllCustomRoleInfo() throws Exception {
        JSONArray ja = new JSONArray();
        for (Iterator it = getDAO().findAll().iterator(); it.hasNext(); ) {
            CustomRole role = (CustomRole) it.next();
            JSONObject jo = new JSONObject();
            jo.put("id", role.getId());
            jo.put("rolename", role.getRolename());
            jo.put("description", role.getDescription());
            ja.put(jo);
        }
        return ja;
    }

    /**
     * 用户所在的自定义角色
     */
    public Set getCustomRoleSet(long userId) throws Exception {
        Set roles = new LinkedHashSet();
        // Role ids whose role no longer loads are skipped. The LinkedHashSet keeps the DAO's order
        // and drops a repeated role only if CustomRole equality says so.
        for (Long roleId : getDAO().getRoleIDsOfUser(userId)) {
            CustomRole role = getCustomRole(roleId.longValue());
            if (role != null) {
                roles.add(role);
            }
        }
        return roles;
    }

    public void updateEntryPrivileges(long roleId, Set add, Set remove) throws Exception {
        // Storage first: a rebuild started by cached must see the new rows, and a failing write
        // throws before the cache is touched.
        getDAO().updateEntryPrivileges(roleId, add, remove);
        if (cached(roleId)) {
            // Entry rows become EntryTypeAndID objects, whose equality by type and id lets the
            // cached set hold one element per node.
            CustomRoleCache.refreshEntryPrivileges(roleId, RoleDAO.toEntryTypeAndIDs(getDAO().getEntryPrivileges(roleId)));
        }
    }

    public void updateModulePrivileges(long roleId, Set add, Set remove) throws Exception {
        getDAO().updateModulePrivileges(roleId, add, remove);
        if (cached(roleId)) {
            CustomRoleCache.refreshModulePrivileges(roleId, getDAO().getModulePrivileges(roleId));
        }
    }

    public void updateTemplatePrivileges(long roleId, Set add, Set remove) throws Exception {
        getDAO().updateTemplatePrivileges(roleId, add, remove);
        if (cached(roleId)) {
            CustomRoleCache.refreshTemplatePrivileges(roleId, getDAO().getTemplatePrivileges(roleId));
        }
    }

    public void updateDepAndCRolePrivileges(long roleId, Set add, Set remove) throws Exception {
        getDAO().updateDepAndCRolePrivileges(roleId, add, remove);
        if (cached(roleId)) {
            CustomRoleCache.refreshDepAndCRolePrivileges(roleId, getDAO().getDepAndCrolePrivileges(roleId));
        }
    }

    public void updateDataConnectionPrivileges(long roleId, Set add, Set remove) throws Exception {
        getDAO().updateDataConnectionPrivileges(roleId, add, remove);
        if (cached(roleId)) {
            CustomRoleCache.refreshDataConnectionPrivileges(roleId, getDAO().getDataConnectionPrivileges(roleId));
        }
    }

    /**
     * 缓存中没有这个角色时重建缓存, 新的权限随之读入
     */
    private static boolean cached(long roleId) throws Exception {
        if (CustomRoleCache.containCache(roleId)) {
            return true;
        }
        // Returning false makes the caller skip its refresh; the rebuild reloads every custom
        // role, not only roleId.
        CustomRoleCache.reInitCache();
        return false;
    }

    /**
     * 有这个角色的用户的id
     */
    public Set<Long> getUsersID(long roleId) throws Exception {
        // A fresh HashSet, so repeated ids collapse and the caller owns the result.
        return new java.util.HashSet<Long>(getDAO().getUserIDsOfRole(roleId));
    }
}
