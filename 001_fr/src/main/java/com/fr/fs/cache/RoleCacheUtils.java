/*
 * Reads and replaces the privilege sets of cached roles held in a map from Long role id to
 * RoleCacheInfo. Every read and write of a role's sets happens while synchronized on that
 * RoleCacheInfo. Replacements swap in a fresh copy instead of changing the old set, so a reader
 * holding the lock sees either the old set or the new one whole. A role missing from the map reads
 * as having no privilege and ignores updates. The public refresh overloads only pick a kind code
 * and hand off to refresh and replace.
 */
package com.fr.fs.cache;

import com.fr.fs.base.entity.RoleModulePrivilege;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 角色缓存(角色id->RoleCacheInfo)的查询和刷新, 对单个角色的改动在其RoleCacheInfo上同步
 */
public class RoleCacheUtils {

    /**
     * Kind codes for replace; any code outside 0 to 4 falls through to the ES set.
     */
    private static final int MODULE = 0;
    private static final int TEMPLATE = 1;
    private static final int ENTRY = 2;
    private static final int DEPANDCROLE = 3;
    private static final int DATACONNECTION = 4;
    private static final int ES = 5;

    private RoleCacheUtils() {
    }

    public static boolean containModulePrivilege(Map roleMap, long roleId, long moduleId) {
        RoleCacheInfo cri = (RoleCacheInfo) roleMap.get(new Long(roleId));
        if (cri == null) {
            return false;
        }
        synchronized (cri) {
            // Builds a probe RoleModulePrivilege with only the module id given, so the match
            // depends on how that class defines equality.
            return cri.moduleSet.contains(new RoleModulePrivilege(moduleId, 0, 0));
        }
    }

    /**
     * 有这个节点, 且可查看
     */
    public static boolean containEntryPrivilege(Map roleMap, long roleId, int type, long entryId) {
        RoleCacheInfo cri = (RoleCacheInfo) roleMap.get(new Long(roleId));
        if (cri == null) {
            return false;
        }
        synchronized (cri) {
            for (Iterator it = cri.entryPrivilegeSet.iterator(); it.hasNext(); ) {
                EntryTypeAndID eid = (EntryTypeAndID) it.next();
                // At most one element can have this type and id, since equality uses only those.
                // Its view flag decides, so a node present with view 0 still returns false.
                if (eid.getType() == type && eid.getId() == entryId) {
                    return eid.getView() > 0;
                }
            }
            return false;
        }
    }

    /**
     * 插件的权限集中有这个模块id
     */
    public static boolean containPlatePrivilege(Map roleMap, long roleId, long moduleId, String plateName) {
        RoleCacheInfo cri = (RoleCacheInfo) roleMap.get(new Long(roleId));
        if (cri == null) {
            return false;
        }
        synchronized (cri) {
            Set plate = cri.getPlatePrivilege(plateName);
            // Plugin sets are probed with a Long module id; a plugin with no set yields false.
            return plate != null && plate.contains(new Long(moduleId));
        }
    }

    public static void refreshModulePrivileges(Map roleMap, long roleId, Set modules) {
        refresh(roleMap, roleId, MODULE, modules);
    }

    public static void refreshModulePrivileges(Map roleMap, String roleName, Set modules) {
        refresh(roleMap, roleName, MODULE, modules);
    }

    public static void refreshTemplatePrivileges(Map roleMap, long roleId, Set templates) {
        refresh(roleMap, roleId, TEMPLATE, templates);
    }

    public static void refreshTemplatePrivileges(Map roleMap, String roleName, Set templates) {
        refresh(roleMap, roleName, TEMPLATE, templates);
    }

    public static void refreshEntryPrivileges(Map roleMap, long roleId, Set entries) {
        refresh(roleMap, roleId, ENTRY, entries);
    }

    public static void refreshEntryPrivileges(Map roleMap, String roleName, Set entries) {
        refresh(roleMap, roleName, ENTRY, entries);
    }

    public static void refreshDepAndCRolePrivileges(Map roleMap, long roleId, Set deps) {
        refresh(roleMap, roleId, DEPANDCROLE, deps);
    }

    public static void refreshDepAndCRolePrivileges(Map roleMap, String roleName, Set deps) {
        refresh(roleMap, roleName, DEPANDCROLE, deps);
    }

    public static void refreshDataConnectionPrivileges(Map roleMap, long roleId, Set dataConnections) {
        refresh(roleMap, roleId, DATACONNECTION, dataConnections);
    }

    public static void refreshDataConnectionPrivileges(Map roleMap, String roleName, Set dataConnections) {
        refresh(roleMap, roleName, DATACONNECTION, dataConnections);
    }

    public static void refreshESPrivileges(Map roleMap, long roleId, Set entries) {
        refresh(roleMap, roleId, ES, entries);
    }

    /**
     * 新建节点的角色得到它的全部权限(查看, 授权, 编辑); userId是新建节点的用户
     */
    public static void refreshEntryPrivileges(Map roleMap, long roleId, int type, long entryId, long userId) {
        RoleCacheInfo cri = (RoleCacheInfo) roleMap.get(new Long(roleId));
        if (cri == null) {
            return;
        }
        synchronized (cri) {
            // A new element with all three flags at 1. The remove comes first because add would
            // otherwise keep an equal element already in the set, with its old flags.
            EntryTypeAndID eid = EntryTypeAndID.getInstance(type, entryId, 1L, 1L, 1L);
            cri.entryPrivilegeSet.remove(eid);
            cri.entryPrivilegeSet.add(eid);
        }
    }

    public static void refreshPlatePrivileges(Map roleMap, long roleId, Set privileges, String plateName) {
        RoleCacheInfo cri = (RoleCacheInfo) roleMap.get(new Long(roleId));
        if (cri == null) {
            return;
        }
        synchronized (cri) {
            // A null argument is stored as an empty set, so after this call getPlatePrivilege
            // returns an empty set rather than null.
            cri.setPlatePrivilege(plateName, privileges == null ? new HashSet() : new HashSet(privileges));
        }
    }

    private static void refresh(Map roleMap, long roleId, int kind, Set privileges) {
        RoleCacheInfo cri = (RoleCacheInfo) roleMap.get(new Long(roleId));
        if (cri != null) {
            replace(cri, kind, privileges);
        }
    }

    /**
     * 名字相同的缓存都换掉
     */
    private static void refresh(Map roleMap, String roleName, int kind, Set privileges) {
        List infos;
        synchronized (roleMap) {
            // Copies the values under the map's lock so the loop walks a snapshot while other
            // threads that take that lock can change the map; each replacement then takes only its
            // own role's lock.
            infos = new ArrayList(roleMap.values());
        }
        for (Iterator it = infos.iterator(); it.hasNext(); ) {
            RoleCacheInfo cri = (RoleCacheInfo) it.next();
            // Every role whose name equals roleName is updated, not just the first; a null
            // roleName matches none.
            if (roleName != null && roleName.equals(cri.name)) {
                replace(cri, kind, privileges);
            }
        }
    }

    private static void replace(RoleCacheInfo cri, int kind, Set privileges) {
        // The copy is made before taking the lock, so later changes to the caller's set never
        // reach the cache.
        Set set = privileges == null ? new HashSet() : new HashSet(privileges);
        synchronized (cri) {
            switch (kind) {
                case MODULE: cri.moduleSet = set; break;
                case TEMPLATE: cri.templateSet = set; break;
                case ENTRY: cri.entryPrivilegeSet = set; break;
                case DEPANDCROLE: cri.depandcrolePrivilegeSet = set; break;
                case DATACONNECTION: cri.dataConnectionSet = set; break;
                default: cri.ESPrivilegeSet = set;
            }
        }
    }
}
