/*
 * Stateless singleton with two membership checks over privilege sets: a template path with page or
 * write level, and a directory entry with edit level.
 */
package com.fr.fs.privilege.base;

import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.general.ComparatorUtils;

import java.util.Iterator;
import java.util.Set;

/**
 * 权限判断
 */
public class FSPrivilegeTools {

    private static final FSPrivilegeTools INSTANCE = new FSPrivilegeTools();

    private FSPrivilegeTools() {
    }

    public static FSPrivilegeTools getInstance() {
        return INSTANCE;
    }

    /**
     * 模板权限中有这个模板的分页查看或填报权限
     */
    public boolean hasPageOrWritePrivilege(String path, Set templatePrivileges) {
        // Every element is cast to RoleTemplatePrivilege and scanned, since several may share the
        // path; any one with page or write above zero is enough.
        for (Iterator it = templatePrivileges.iterator(); it.hasNext(); ) {
            RoleTemplatePrivilege p = (RoleTemplatePrivilege) it.next();
            if (ComparatorUtils.equals(p.getPath(), path) && (p.getPage() > 0 || p.getWrite() > 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 目录权限中有这个节点, 且可编辑
     */
    public boolean hasFolderEditPrivilege(Set<EntryTypeAndID> privileges, EntryTypeAndID entry) {
        for (Iterator<EntryTypeAndID> it = privileges.iterator(); it.hasNext(); ) {
            EntryTypeAndID e = it.next();
            // The first equal entry decides, and a zero edit level returns false without looking
            // further.
            if (e.equals(entry)) {
                return e.getEdit() > 0;
            }
        }
        return false;
    }
}
