/*
 * Caches one role's privileges. RoleCacheUtils reads and swaps the public sets while synchronized
 * on the instance. A separate map goes from plugin name to that plugin's privilege set and is
 * filled by asking every registered plugin.
 */
package com.fr.fs.cache;

import com.fr.fs.Plate;
import com.fr.fs.PlateFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 一个角色的权限缓存
 */
public class RoleCacheInfo {

    public Set entryPrivilegeSet = new HashSet();
    public Set ESPrivilegeSet = new HashSet();
    public Set moduleSet = new HashSet();
    public Set depandcrolePrivilegeSet = new HashSet();
    public Set templateSet = new HashSet();
    public Set dataConnectionSet = new HashSet();
    public String name;

    private Map<String, Set> platePrivileges = new HashMap<String, Set>();

    /**
     * 读入各插件中这个角色的权限
     */
    public void addPrivileges4Plates(long roleId, boolean isCompanyRole) throws Exception {
        for (Iterator it = PlateFactory.plateNameIterator(); it.hasNext(); ) {
            Plate plate = PlateFactory.getPlate((String) it.next());
            // A plugin that returns null gets no map entry, so getPlatePrivilege returns null for
            // it; non-null results are copied into a new HashSet.
            Set privileges = plate.getRolePrivileges(roleId, isCompanyRole);
            if (privileges != null) {
                platePrivileges.put(plate.getName(), new HashSet(privileges));
            }
        }
    }

    /**
     * 插件的权限, 没有时返回null
     */
    public Set getPlatePrivilege(String plateName) {
        return platePrivileges.get(plateName);
    }

    public void setPlatePrivilege(String plateName, Set privileges) {
        platePrivileges.put(plateName, privileges);
    }
}
