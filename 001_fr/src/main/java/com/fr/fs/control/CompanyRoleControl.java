/*
 * Manages company roles, each a department-and-post pair, through a DAO taken from the platform
 * config on every call. It keeps the company role cache in step with stored privileges. Each
 * update method writes to storage first, then refreshes just that role's cached sets; if the role
 * is not cached, it rebuilds the whole cache, which reads the new rows anyway. getCompanyRoleSet
 * widens a user's direct roles with matching wildcard roles, and getRoleName builds display names,
 * falling back to raw ids.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.RoleDAO;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 公司角色(部门x岗位): 部门为"全部"的角色对所有部门的该岗位有效, 岗位为"全部"的角色对该部门的所有人有效
 */
public class CompanyRoleControl {

    private static final CompanyRoleControl INSTANCE = new CompanyRoleControl();

    /**
     * Both wildcards are -1. A role with both ids at -1 skips both widening lookups in
     * getCompanyRoleSet and adds only itself.
     */
    private static final long DEPARTMENT_ALL_ID = -1L;
    private static final long POST_ALL_ID = -1L;

    private CompanyRoleControl() {
    }

    public static CompanyRoleControl getInstance() {
        return INSTANCE;
    }

    public long getDepartmentAllID() {
        return DEPARTMENT_ALL_ID;
    }

    public long getPostAllID() {
        return POST_ALL_ID;
    }

    private CompanyRoleDAO getDAO() {
        return FSConfig.getInstance().getControl().getCompanyRoleDAO();
    }

    public void addCompanyRole(CompanyRole role) throws Exception {
        // Stores the role before caching it, so a failing save throws before the cache is touched.
        getDAO().save(role);
        CompanyRoleCache.cacheNew(role);
    }

    public List getJRole(long departmentId, long postId) throws Exception {
        // The DAO takes the post first and an array of department ids; this passes a single
        // department.
        return getDAO().findByPostAndDepartment(postId, new Long[]{new Long(departmentId)});
    }

    /**
     * 所有公司角色, 名字为"部门,岗位"
     */
    public JSONArray getAllCompanyRoleInfo() throws Exception {
        JSONArray ja = new JSONArray();
        for (Iterator it = getDAO().findAll().iterator(); it.hasNext(); ) {
            CompanyRole role = (CompanyRole) it.next();
            JSONObject jo = new JSONObject();
            jo.put("id", role.getId());
            jo.put("departmentid", role.getDepartmentId());
            jo.put("postid", role.getPostId());
            jo.put("rolename", getRoleName(role));
            ja.put(jo);
        }
        return ja;
    }

    /**
     * 用户的公司角色, 连同其部门的"全部岗位"角色和其岗位的"全部部门"角色
     */
    public Set<CompanyRole> getCompanyRoleSet(long userId) throws Exception {
        Set<CompanyRole> roles = new LinkedHashSet<CompanyRole>();
        Set<Long> ids = new java.util.HashSet<Long>();
        // For a role at department 3 and post 7, this adds (3, 7), then every (3, -1) role, then
        // every (-1, 7) role. A wildcard side skips its lookup, and ids whose role no longer loads
        // are skipped.
        for (Long roleId : getDAO().getRoleIDsOfUser(userId)) {
            CompanyRole role = (CompanyRole) getDAO().findByID(roleId.longValue());
            if (role == null) {
                continue;
            }
            add(roles, ids, role);
            if (role.getPostId() != POST_ALL_ID) {
                addAll(roles, ids, getJRole(role.getDepartmentId(), POST_ALL_ID));
            }
            if (role.getDepartmentId() != DEPARTMENT_ALL_ID) {
                addAll(roles, ids, getJRole(DEPARTMENT_ALL_ID, role.getPostId()));
            }
        }
        return roles;
    }

    public List getAllEntryPrivileges(long roleId) throws Exception {
        return CompanyRoleCache.getAllEntryPrivileges(roleId, true);
    }

    public List getAllModulePrivileges(long roleId) throws Exception {
        return CompanyRoleCache.getAllModulePrivileges(roleId);
    }

    public List getAllTemplatePrivileges(long roleId) throws Exception {
        return CompanyRoleCache.getAllTemplatePrivileges(roleId);
    }

    /**
     * "1部门id"或"2自定义角色id"
     */
    public List<String> getAllDepAndCRolePrivileges(long roleId) throws Exception {
        return CompanyRoleCache.getAllDepAndCRolePrivileges(roleId, false);
    }

    public List<String> getAllDataConnectionPrivileges(long roleId) throws Exception {
        return CompanyRoleCache.getAllDataConnectionPrivileges(roleId);
    }

    public void updateEntryPrivileges(long roleId, Set add, Set remove) throws Exception {
        // Storage is written before the cache check, so a rebuild triggered inside cached already
        // sees the new rows.
        getDAO().updateEntryPrivileges(roleId, add, remove);
        if (cached(roleId)) {
            // The stored entry rows are turned into EntryTypeAndID objects before becoming the
            // role's cached entry set.
            CompanyRoleCache.refreshEntryPrivileges(roleId, RoleDAO.toEntryTypeAndIDs(getDAO().getEntryPrivileges(roleId)));
        }
    }

    public void updateModulePrivileges(long roleId, Set add, Set remove) throws Exception {
        getDAO().updateModulePrivileges(roleId, add, remove);
        if (cached(roleId)) {
            CompanyRoleCache.refreshModulePrivileges(roleId, getDAO().getModulePrivileges(roleId));
        }
    }

    public void updateTemplatePrivileges(long roleId, Set add, Set remove) throws Exception {
        getDAO().updateTemplatePrivileges(roleId, add, remove);
        if (cached(roleId)) {
            CompanyRoleCache.refreshTemplatePrivileges(roleId, getDAO().getTemplatePrivileges(roleId));
        }
    }

    public void updateDepAndCRolePrivileges(long roleId, Set add, Set remove) throws Exception {
        getDAO().updateDepAndCRolePrivileges(roleId, add, remove);
        if (cached(roleId)) {
            CompanyRoleCache.refreshDepAndCrolePrivileges(roleId, getDAO().getDepAndCrolePrivileges(roleId));
        }
    }

    public void updateDataConnectionPrivileges(long roleId, Set add, Set remove) throws Exception {
        getDAO().updateDataConnectionPrivileges(roleId, add, remove);
        if (cached(roleId)) {
            CompanyRoleCache.refreshDataConnectionPrivileges(roleId, getDAO().getDataConnectionPrivileges(roleId));
        }
    }

    /**
     * 缓存中没有这个角色(如库中新加的行)时重建缓存, 新的权限随之读入
     */
    private static boolean cached(long roleId) throws Exception {
        // The rebuild reloads every company role, not just this one, so a single uncached id costs
        // a full reload.
        if (CompanyRoleCache.containCache(roleId)) {
            return true;
        }
        CompanyRoleCache.reinitCache();
        return false;
    }

    /**
     * "部门名,岗位名"
     */
    public String getRoleName(CompanyRole role) throws Exception {
        String dep = FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME;
        if (role.getDepartmentId() != DEPARTMENT_ALL_ID) {
            Department department = DepartmentControl.getInstance().getDepartment(role.getDepartmentId());
            // A department id with no stored department shows as the number itself; department 12
            // missing and post 7 named X gives "12,X".
            dep = department == null ? String.valueOf(role.getDepartmentId()) : department.getName();
        }
        String post = FSConstants.COMPANYROLE.POST_ALL_NAME;
        if (role.getPostId() != POST_ALL_ID) {
            Post p = PostControl.getInstance().getPost(role.getPostId());
            post = p == null ? String.valueOf(role.getPostId()) : p.getPostname();
        }
        return dep + "," + post;
    }

    private static void add(Set<CompanyRole> roles, Set<Long> ids, CompanyRole role) {
        // Deduplicates by role id through the ids set, so the result does not rely on CompanyRole
        // equality.
        if (ids.add(new Long(role.getId()))) {
            roles.add(role);
        }
    }

    private static void addAll(Set<CompanyRole> roles, Set<Long> ids, List list) {
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            add(roles, ids, (CompanyRole) it.next());
        }
    }

    /**
     * 有这个角色的用户的id
     */
    public Set<Long> getUsersID(long roleId) throws Exception {
        // Copied into a new HashSet, so repeated ids from the DAO collapse and the caller owns the
        // result.
        return new java.util.HashSet<Long>(getDAO().getUserIDsOfRole(roleId));
    }
}
