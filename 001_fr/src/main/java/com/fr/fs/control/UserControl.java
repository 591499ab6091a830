/*
 * Resolves platform users and what they may reach. Lookups by credentials, id or name read the
 * User table, except that the configured root manager is built in memory under the super manager
 * id. Privilege queries walk the user's company roles and custom roles, pull each role's
 * privileges from CompanyRoleCache and CustomRoleCache, and union them; login reloads both caches.
 * Managed department and custom role ids from getManagedIDs drive both the info JSON and the
 * managed user list.
 */
package com.fr.fs.control;

import com.fr.bi.fs.BIReportNode;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 平台用户: 库中的用户, 以及权限配置中的超级管理员(不在库中, 其id为getSuperManagerID()).
 * 用户的权限是其公司角色和自定义角色的权限之和.
 */
public class UserControl {

    private static final UserControl INSTANCE = new UserControl();

    private UserControl() {
    }

    public static UserControl getInstance() {
        return INSTANCE;
    }

    /**
     * 超级管理员的id, 取超级管理员角色的id, 两种判断因而一致
     */
    public long getSuperManagerID() {
        return FSConstants.CUSTOMROLE.SUPER_ROLE_ID;
    }

    /**
     * 用户名和密码都对时返回用户; 超级管理员的名字只能以其密码登录
     */
    public User getUser(String username, String password) throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // A name equal to the configured root manager never reaches the User table, so a wrong
        // password yields null even if a stored user shares that name.
        if (pm.getRootManagerName() != null && ComparatorUtils.equals(username, pm.getRootManagerName())) {
            return ComparatorUtils.equals(password, pm.getRootManagerPassword()) ? getRootManager() : null;
        }
        Map<String, Object> condition = new HashMap<String, Object>();
        condition.put("username", username);
        condition.put("password", password);
        // When several rows match, the first row returned is used; no match gives null.
        List users = FSConfig.getInstance().getControl().getSession().list(User.TABLE_MAPPER, condition);
        return users.isEmpty() ? null : (User) users.get(0);
    }

    public User getUser(long id) throws Exception {
        if (id == getSuperManagerID()) {
            // The root manager is rebuilt from PrivilegeManager on each call and is null when no
            // root name is configured.
            return getRootManager();
        }
        return (User) FSConfig.getInstance().getControl().getSession().load(User.TABLE_MAPPER, id);
    }

    public User getByUserName(String username) throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        if (pm.getRootManagerName() != null && ComparatorUtils.equals(username, pm.getRootManagerName())) {
            return getRootManager();
        }
        Map<String, Object> condition = new HashMap<String, Object>();
        condition.put("username", username);
        List users = FSConfig.getInstance().getControl().getSession().list(User.TABLE_MAPPER, condition);
        return users.isEmpty() ? null : (User) users.get(0);
    }

    private User getRootManager() {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // Without a configured root name there is no super manager user, so every lookup routed
        // here returns null.
        if (pm.getRootManagerName() == null) {
            return null;
        }
        return new User(getSuperManagerID(), pm.getRootManagerName(), pm.getRootManagerPassword(), pm.getRootManagerRealname());
    }

    /**
     * 登录时读入角色缓存
     */
    public void login(long userId) throws Exception {
        // Reloads the company and custom role caches as a whole, not just this user's roles.
        CompanyRoleCache.initCache();
        CustomRoleCache.initCache();
    }

    /**
     * 用户所在自定义角色的名字
     */
    public String[] getAllSRoleNames(long userId) throws Exception {
        List<String> names = new ArrayList<String>();
        // Names follow the iteration order of the custom role set, and duplicate names from
        // different roles are kept.
        for (Iterator it = CustomRoleControl.getInstance().getCustomRoleSet(userId).iterator(); it.hasNext(); ) {
            names.add(((CustomRole) it.next()).getRolename());
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * 用户所在的部门和岗位, 每项为"部门名,岗位名"
     */
    public String[] getUserDP(long userId) throws Exception {
        List<String> dps = new ArrayList<String>();
        CompanyRoleControl crc = CompanyRoleControl.getInstance();
        // Role ids come from the company user-role link table. Ids whose role no longer loads are
        // skipped rather than producing a null entry.
        for (Long roleId : FSConfig.getInstance().getControl().getCompanyRoleDAO().getRoleIDsOfUser(userId)) {
            CompanyRole role = (CompanyRole) FSConfig.getInstance().getControl().getCompanyRoleDAO().findByID(roleId.longValue());
            if (role != null) {
                dps.add(crc.getRoleName(role));
            }
        }
        return dps.toArray(new String[dps.size()]);
    }

    /**
     * 各角色的目录权限, 同一节点的标记取各角色之和
     */
    public Set<EntryTypeAndID> getAllEntryPrivileges(long userId) throws Exception {
        // Keyed by the entry itself, so entries equal under EntryTypeAndID equality collapse into
        // one whose view, authorized and edit flags are each the maximum over all roles.
        Map<EntryTypeAndID, EntryTypeAndID> merged = new LinkedHashMap<EntryTypeAndID, EntryTypeAndID>();
        List all = new ArrayList();
        for (CompanyRole role : CompanyRoleControl.getInstance().getCompanyRoleSet(userId)) {
            all.addAll(CompanyRoleCache.getAllEntryPrivileges(role.getId(), true));
        }
        for (Iterator it = CustomRoleControl.getInstance().getCustomRoleSet(userId).iterator(); it.hasNext(); ) {
            all.addAll(CustomRoleCache.getAllEntryPrivileges(((CustomRole) it.next()).getId(), true));
        }
        for (Iterator it = all.iterator(); it.hasNext(); ) {
            EntryTypeAndID e = (EntryTypeAndID) it.next();
            // Removing before putting makes the merged instance the stored key, since put on an
            // existing key would keep the old key object; the entry also moves to the end of the
            // insertion order. Example: role A gives view 1, authorized 0, edit 0 and role B gives
            // 0, 1, 1 for the same node, so the result is 1, 1, 1.
            EntryTypeAndID old = merged.remove(e);
            if (old != null) {
                e = EntryTypeAndID.getInstance(e.getType(), e.getId(), Math.max(e.getView(), old.getView()),
                        Math.max(e.getAuthorized(), old.getAuthorized()), Math.max(e.getEdit(), old.getEdit()));
            }
            merged.put(e, e);
        }
        // Returns a copy, so callers may alter it without touching the merge map.
        return new LinkedHashSet<EntryTypeAndID>(merged.keySet());
    }

    /**
     * RoleModulePrivilege的集合
     */
    public Set getAllModulePrivileges(long userId) throws Exception {
        // Plain union: equal privileges from several roles collapse by equals, and company role
        // privileges come before custom role ones in iteration order.
        Set set = new LinkedHashSet();
        for (CompanyRole role : CompanyRoleControl.getInstance().getCompanyRoleSet(userId)) {
            set.addAll(CompanyRoleCache.getAllModulePrivileges(role.getId()));
        }
        for (Iterator it = CustomRoleControl.getInstance().getCustomRoleSet(userId).iterator(); it.hasNext(); ) {
            set.addAll(CustomRoleCache.getAllModulePrivileges(((CustomRole) it.next()).getId()));
        }
        return set;
    }

    /**
     * RoleTemplatePrivilege的集合
     */
    public Set getAllTemplatePrivileges(long userId) throws Exception {
        // Same union as for module privileges, here over template privileges.
        Set set = new LinkedHashSet();
        for (CompanyRole role : CompanyRoleControl.getInstance().getCompanyRoleSet(userId)) {
            set.addAll(CompanyRoleCache.getAllTemplatePrivileges(role.getId()));
        }
        for (Iterator it = CustomRoleControl.getInstance().getCustomRoleSet(userId).iterator(); it.hasNext(); ) {
            set.addAll(CustomRoleCache.getAllTemplatePrivileges(((CustomRole) it.next()).getId()));
        }
        return set;
    }

    /**
     * 数据连接名的集合
     */
    public Set getAllDataConnectionPrivileges(long userId) throws Exception {
        // Same union again, over data connection privileges.
        Set set = new LinkedHashSet();
        for (CompanyRole role : CompanyRoleControl.getInstance().getCompanyRoleSet(userId)) {
            set.addAll(CompanyRoleCache.getAllDataConnectionPrivileges(role.getId()));
        }
        for (Iterator it = CustomRoleControl.getInstance().getCustomRoleSet(userId).iterator(); it.hasNext(); ) {
            set.addAll(CustomRoleCache.getAllDataConnectionPrivileges(((CustomRole) it.next()).getId()));
        }
        return set;
    }

    /**
     * 用户可管理的部门id(departments为true)或自定义角色id
     */
    public Set<Long> getManagedIDs(long userId, boolean departments) throws Exception {
        List all = new ArrayList();
        for (CompanyRole role : CompanyRoleControl.getInstance().getCompanyRoleSet(userId)) {
            all.addAll(CompanyRoleCache.getAllDepAndCRolePrivileges(role.getId(), true));
        }
        for (Iterator it = CustomRoleControl.getInstance().getCustomRoleSet(userId).iterator(); it.hasNext(); ) {
            all.addAll(CustomRoleCache.getAllDepAndCRolePrivileges(((CustomRole) it.next()).getId(), true));
        }
        // TreeSet yields the ids sorted ascending with duplicates dropped, whichever roles granted
        // them.
        Set<Long> ids = new TreeSet<Long>();
        // Privileges of the other type are ignored, so one call returns either department ids or
        // custom role ids, never both.
        int type = departments ? RoleDepAndCRolePrivilege.DEPARTMENT : RoleDepAndCRolePrivilege.CUSTOMROLE;
        for (Iterator it = all.iterator(); it.hasNext(); ) {
            RoleDepAndCRolePrivilege p = (RoleDepAndCRolePrivilege) it.next();
            if (p.getType() == type) {
                ids.add(new Long(p.getDeporcroleid()));
            }
        }
        return ids;
    }

    /**
     * 可管理的部门({id, departmentid, text})和自定义角色({id, rolename})
     */
    public JSONArray getAllDepAndCRoleInfo(long userId) throws Exception {
        JSONArray ja = new JSONArray();
        // Departments are listed first, then custom roles. getManagedIDs runs once per kind, and
        // each run walks all of the user's roles again.
        for (Long id : getManagedIDs(userId, true)) {
            Department department = DepartmentControl.getInstance().getDepartment(id.longValue());
            JSONObject jo = new JSONObject();
            jo.put("id", id.longValue());
            jo.put("departmentid", id.longValue());
            // A department id that no longer loads still yields an item, with a null text; the
            // same holds for rolename below.
            jo.put("text", department == null ? null : department.getName());
            ja.put(jo);
        }
        for (Long id : getManagedIDs(userId, false)) {
            CustomRole role = CustomRoleControl.getInstance().getCustomRole(id.longValue());
            JSONObject jo = new JSONObject();
            jo.put("id", id.longValue());
            jo.put("rolename", role == null ? null : role.getRolename());
            ja.put(jo);
        }
        return ja;
    }

    /**
     * 用户可管理的用户: 超级管理员为全部, 其他为可管理部门和自定义角色中的用户
     */
    public List findAllAuthUser(long userId) throws Exception {
        // The full user list is read before the super manager check, and for the super manager it
        // is returned as is.
        List all = FSConfig.getInstance().getControl().getSession().list(User.TABLE_MAPPER, null);
        if (userId == getSuperManagerID()) {
            return all;
        }
        Set<Long> userIds = new java.util.HashSet<Long>();
        // A managed department grants all users of every company role in that department, whatever
        // the post.
        for (Long depId : getManagedIDs(userId, true)) {
            for (Iterator it = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByDepartMent(depId.longValue()).iterator(); it.hasNext(); ) {
                userIds.addAll(FSConfig.getInstance().getControl().getCompanyRoleDAO().getUserIDsOfRole(((CompanyRole) it.next()).getId()));
            }
        }
        for (Long roleId : getManagedIDs(userId, false)) {
            userIds.addAll(FSConfig.getInstance().getControl().getCustomRoleDAO().getUserIDsOfRole(roleId.longValue()));
        }
        // Filtering the full list keeps its order and yields each user at most once, even if
        // reached through several departments or roles. Only rows of the User table can appear.
        List users = new ArrayList();
        for (Iterator it = all.iterator(); it.hasNext(); ) {
            User user = (User) it.next();
            if (userIds.contains(new Long(user.getId()))) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * 用户保存的分析报表
     */
    public List<BIReportNode> getBIReportNodes(long userId) throws Exception {
        // Only reports whose userId field equals the given id are listed.
        return FSConfig.getInstance().getControl().getSession().list(BIReportNode.TABLE_MAPPER, Collections.singletonMap("userId", new Long(userId)));
    }
}
