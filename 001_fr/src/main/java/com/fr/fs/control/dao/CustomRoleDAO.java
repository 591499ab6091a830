/*
 * Binds RoleDAO to the custom role tables: the CustomRole table, the custom user-role link table
 * and the six custom privilege tables. It adds lookup by role name.
 */
package com.fr.fs.control.dao;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.UserRole;

import java.util.List;

/**
 * 自定义角色的表
 */
public class CustomRoleDAO extends RoleDAO {

    /**
     * Mirrors the company array with the custom tables; RoleDAO looks them up by bean class.
     */
    private static final ObjectTableMapper[] PRIVILEGE_MAPPERS = {
            RoleEntryPrivilege.CUSTOM_TABLE_MAPPER, RoleESPrivilege.CUSTOM_TABLE_MAPPER,
            RoleModulePrivilege.CUSTOM_TABLE_MAPPER, RoleDepAndCRolePrivilege.CUSTOM_TABLE_MAPPER,
            RoleTemplatePrivilege.CUSTOM_TABLE_MAPPER, RoleDataConnectionPrivilege.CUSTOM_TABLE_MAPPER
    };

    public CustomRoleDAO(DAOSession session) {
        super(session);
    }

    protected ObjectTableMapper roleMapper() {
        return CustomRole.TABLE_MAPPER;
    }

    protected ObjectTableMapper userMapper() {
        return UserRole.CUSTOM_TABLE_MAPPER;
    }

    protected ObjectTableMapper[] privilegeMappers() {
        return PRIVILEGE_MAPPERS;
    }

    /**
     * 按角色名找, 没有时返回null
     */
    public CustomRole findByName(String rolename) throws Exception {
        // When several roles share the name, the first row the session returns is used.
        // TableDataCustomRoleDAO relies on null here to reject unknown names.
        List roles = session.list(CustomRole.TABLE_MAPPER, map("rolename", rolename));
        return roles.isEmpty() ? null : (CustomRole) roles.get(0);
    }
}
