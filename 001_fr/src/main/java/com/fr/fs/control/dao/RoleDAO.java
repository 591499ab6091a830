/*
 * Shared reading and writing for one kind of role. Subclasses supply the mappers of the role
 * table, the user-role link table and the privilege tables, and every query here runs on the given
 * session through those mappers. Reads filter rows by roleid or userid. Updates first delete rows
 * matching the key fields of every removed or added privilege, then save the added ones under the
 * role id. Static helpers turn the update methods' inputs (entries, prefixed id strings and
 * connection names) into privilege beans.
 */
package com.fr.fs.control.dao;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RolePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.UserRole;
import com.fr.fs.cache.EntryTypeAndID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一类角色(公司角色或自定义角色)的表: 角色, 角色的用户, 六种权限
 */
public abstract class RoleDAO {

    /**
     * Shared with subclasses, which run their own queries on it.
     */
    protected DAOSession session;

    protected RoleDAO(DAOSession session) {
        this.session = session;
    }

    protected abstract ObjectTableMapper roleMapper();

    protected abstract ObjectTableMapper userMapper();

    /**
     * 各种权限(节点, ES, 模块, 部门和角色, 模板, 数据连接)的表
     */
    protected abstract ObjectTableMapper[] privilegeMappers();

    /**
     * Linear search by exact bean class identity, so a subclass of a privilege class does not
     * match. A class absent from privilegeMappers throws IllegalArgumentException naming it.
     */
    private ObjectTableMapper privilegeMapper(Class privilegeClass) {
        ObjectTableMapper[] mappers = privilegeMappers();
        for (int i = 0; i < mappers.length; i++) {
            if (mappers[i].getBeanClass() == privilegeClass) {
                return mappers[i];
            }
        }
        throw new IllegalArgumentException(privilegeClass.getName());
    }

    public List findAll() throws Exception {
        return session.list(roleMapper(), null);
    }

    public Object findByID(long id) throws Exception {
        return session.load(roleMapper(), id);
    }

    /**
     * 用户所在角色的id
     */
    public List<Long> getRoleIDsOfUser(long userId) throws Exception {
        // The true flag makes column read role ids from the matching link rows; getUserIDsOfRole
        // passes false to read user ids.
        return column(session.list(userMapper(), map("userid", new Long(userId))), true);
    }

    public List<Long> getUserIDsOfRole(long roleId) throws Exception {
        return column(session.list(userMapper(), map("roleid", new Long(roleId))), false);
    }

    public Set getEntryPrivileges(long roleId) throws Exception {
        return privileges(RoleEntryPrivilege.class, roleId);
    }

    public Set getESPrivileges(long roleId) throws Exception {
        return privileges(RoleESPrivilege.class, roleId);
    }

    public Set getModulePrivileges(long roleId) throws Exception {
        return privileges(RoleModulePrivilege.class, roleId);
    }

    public Set getDepAndCrolePrivileges(long roleId) throws Exception {
        return privileges(RoleDepAndCRolePrivilege.class, roleId);
    }

    public Set getTemplatePrivileges(long roleId) throws Exception {
        return privileges(RoleTemplatePrivilege.class, roleId);
    }

    public Set getDataConnectionPrivileges(long roleId) throws Exception {
        return privileges(RoleDataConnectionPrivilege.class, roleId);
    }

    /**
     * add, remove为EntryTypeAndID
     */
    public void updateEntryPrivileges(long roleId, Collection add, Collection remove) throws Exception {
        update(RoleEntryPrivilege.class, roleId, toEntryPrivileges(add), toEntryPrivileges(remove));
    }

    /**
     * add, remove为RoleModulePrivilege
     */
    public void updateModulePrivileges(long roleId, Collection add, Collection remove) throws Exception {
        update(RoleModulePrivilege.class, roleId, add, remove);
    }

    /**
     * add, remove为RoleTemplatePrivilege
     */
    public void updateTemplatePrivileges(long roleId, Collection add, Collection remove) throws Exception {
        update(RoleTemplatePrivilege.class, roleId, add, remove);
    }

    /**
     * add, remove为"1部门id"或"2自定义角色id"
     */
    public void updateDepAndCRolePrivileges(long roleId, Collection add, Collection remove) throws Exception {
        update(RoleDepAndCRolePrivilege.class, roleId, toDepAndCRolePrivileges(add), toDepAndCRolePrivileges(remove));
    }

    /**
     * add, remove为数据连接名
     */
    public void updateDataConnectionPrivileges(long roleId, Collection add, Collection remove) throws Exception {
        update(RoleDataConnectionPrivilege.class, roleId, toDataConnectionPrivileges(add), toDataConnectionPrivileges(remove));
    }

    /**
     * 缓存中的目录权限是EntryTypeAndID
     */
    public static Set toEntryTypeAndIDs(Set entryPrivileges) {
        // Builds a HashSet, so the converted entries keep no order and equal EntryTypeAndID values
        // collapse.
        Set set = new HashSet();
        for (Iterator it = entryPrivileges.iterator(); it.hasNext(); ) {
            RoleEntryPrivilege p = (RoleEntryPrivilege) it.next();
            set.add(EntryTypeAndID.getInstance(p.getType(), p.getEntryid(), p.getView(), p.getAuthorized(), p.getEdit()));
        }
        return set;
    }

    private Set privileges(Class privilegeClass, long roleId) throws Exception {
        // LinkedHashSet keeps the query's row order and drops rows equal under the privilege's
        // equals.
        return new LinkedHashSet(session.list(privilegeMapper(privilegeClass), map("roleid", new Long(roleId))));
    }

    /**
     * 先删去要去掉的和要替换的, 再加上新的
     */
    private void update(Class privilegeClass, long roleId, Collection add, Collection remove) throws Exception {
        // Resolving the mapper up front means an unknown class fails before any row is deleted.
        ObjectTableMapper mapper = privilegeMapper(privilegeClass);
        List all = new ArrayList();
        if (remove != null) {
            all.addAll(remove);
        }
        if (add != null) {
            all.addAll(add);
        }
        // Deleting for the added privileges too turns an add into a replace: a row with the same
        // key fields under this role goes away before the new one is saved, so no duplicate
        // remains. Example: an existing entry row with view 1 and an add of the same entry with
        // edit 1 leaves one row holding the added flags.
        for (Iterator it = all.iterator(); it.hasNext(); ) {
            RolePrivilege p = (RolePrivilege) it.next();
            // The key is rebuilt per privilege from roleid plus the field names it reports, read
            // by reflection. A removed privilege's own roleid is not consulted.
            Map<String, Object> key = map("roleid", new Long(roleId));
            String[] fields = p.keyFields();
            for (int i = 0; i < fields.length; i++) {
                key.put(fields[i], field(p, fields[i]));
            }
            session.delete(mapper, key);
        }
        if (add != null) {
            // Saving must follow all deletes, otherwise the delete for an added key would erase
            // the row just written. Each added bean is modified in place with this role id.
            for (Iterator it = add.iterator(); it.hasNext(); ) {
                RolePrivilege p = (RolePrivilege) it.next();
                p.setRoleid(roleId);
                session.save(mapper, p);
            }
        }
    }

    private static Object field(Object bean, String name) throws Exception {
        // Walks up from the concrete class, so a field declared in a subclass shadows one of the
        // same name higher up. NoSuchFieldException is thrown only when no class declares it.
        for (Class c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(bean);
            } catch (NoSuchFieldException e) {
                // 在父类里找
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static List toEntryPrivileges(Collection entries) {
        List list = new ArrayList();
        if (entries != null) {
            for (Iterator it = entries.iterator(); it.hasNext(); ) {
                EntryTypeAndID e = (EntryTypeAndID) it.next();
                list.add(new RoleEntryPrivilege(e.getType(), e.getId(), e.getView(), e.getAuthorized(), e.getEdit()));
            }
        }
        return list;
    }

    private static List toDepAndCRolePrivileges(Collection ids) {
        List list = new ArrayList();
        if (ids != null) {
            for (Iterator it = ids.iterator(); it.hasNext(); ) {
                String s = it.next().toString().trim();
                // The first character is the type and the rest is the id. "15" gives type 1, id 5,
                // and " 2100 " gives type 2, id 100 after trimming. An empty string or a lone
                // digit throws.
                list.add(new RoleDepAndCRolePrivilege(Integer.parseInt(s.substring(0, 1)), Long.parseLong(s.substring(1))));
            }
        }
        return list;
    }

    private static List toDataConnectionPrivileges(Collection names) {
        List list = new ArrayList();
        if (names != null) {
            for (Iterator it = names.iterator(); it.hasNext(); ) {
                // Each name is taken via toString and trimmed, so surrounding blanks do not make a
                // different connection.
                list.add(new RoleDataConnectionPrivilege(it.next().toString().trim()));
            }
        }
        return list;
    }

    private static List<Long> column(List userRoles, boolean roleIds) {
        List<Long> ids = new ArrayList<Long>();
        for (Iterator it = userRoles.iterator(); it.hasNext(); ) {
            UserRole ur = (UserRole) it.next();
            // Boxes each link row's role id or user id, keeping row order and duplicates.
            ids.add(new Long(roleIds ? ur.getRoleid() : ur.getUserid()));
        }
        return ids;
    }

    /**
     * Returns a new mutable map so callers can add further conditions, as findByPostAndDepartment
     * does.
     */
    protected static Map<String, Object> map(String field, Object value) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(field, value);
        return map;
    }
}
