/*
 * Binds RoleDAO to the company role tables: the CompanyRole table, the company user-role link
 * table and the six company privilege tables. It adds saving a role plus lookups by department and
 * post.
 */
package com.fr.fs.control.dao;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.UserRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公司角色(部门x岗位)的表
 */
public class CompanyRoleDAO extends RoleDAO {

    /**
     * RoleDAO picks from this array by bean class. A privilege class with no company mapper here
     * makes its reads and updates throw IllegalArgumentException.
     */
    private static final ObjectTableMapper[] PRIVILEGE_MAPPERS = {
            RoleEntryPrivilege.COMPANY_TABLE_MAPPER, RoleESPrivilege.COMPANY_TABLE_MAPPER,
            RoleModulePrivilege.COMPANY_TABLE_MAPPER, RoleDepAndCRolePrivilege.COMPANY_TABLE_MAPPER,
            RoleTemplatePrivilege.COMPANY_TABLE_MAPPER, RoleDataConnectionPrivilege.COMPANY_TABLE_MAPPER
    };

    public CompanyRoleDAO(DAOSession session) {
        super(session);
    }

    protected ObjectTableMapper roleMapper() {
        return CompanyRole.TABLE_MAPPER;
    }

    protected ObjectTableMapper userMapper() {
        return UserRole.COMPANY_TABLE_MAPPER;
    }

    protected ObjectTableMapper[] privilegeMappers() {
        return PRIVILEGE_MAPPERS;
    }

    public long save(CompanyRole role) throws Exception {
        return session.save(CompanyRole.TABLE_MAPPER, role);
    }

    /**
     * 岗位为post, 部门在deps中的角色
     */
    public List findByPostAndDepartment(long post, Long[] deps) throws Exception {
        // Runs one query per department id and appends results in array order. An empty array
        // gives an empty list, a null array fails, and a repeated department id repeats its roles.
        List roles = new ArrayList();
        for (int i = 0; i < deps.length; i++) {
            Map<String, Object> condition = map("postid", new Long(post));
            condition.put("departmentid", deps[i]);
            roles.addAll(session.list(CompanyRole.TABLE_MAPPER, condition));
        }
        return roles;
    }

    public List findByDepartMent(long department) throws Exception {
        // Used by UserControl.findAllAuthUser to expand a managed department into its roles.
        return session.list(CompanyRole.TABLE_MAPPER, map("departmentid", new Long(department)));
    }
}
