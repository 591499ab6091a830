/*
 * Keeps all platform data in one embedded H2 database file under the environment folder, reached
 * through a single DAOSession that both role DAOs share. The constructor registers the mappers of
 * every table the session should manage: users, departments, posts, both role kinds, their user
 * links and privilege tables. It also adds the mappers of entries, report processes and schedules.
 * close ends that session for all of them.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserRole;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DAOControl;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.web.core.process.reportprocess.ProcessManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 平台数据存在env下的内置数据库(<env>/fsdb/fs)中, 第一次连上时按表映射建好平台的表
 */
public class HSQLDBDAOControl extends DAOControl {

    private DAOSession session;
    private CompanyRoleDAO companyRoleDAO;
    private CustomRoleDAO customRoleDAO;

    public HSQLDBDAOControl(String envPath) {
        // The path is made absolute at construction, so a relative envPath resolves against the
        // working directory at that moment.
        String url = "jdbc:h2:" + new File(new File(envPath, "fsdb"), "fs").getAbsolutePath();
        List<ObjectTableMapper> tables = new ArrayList<ObjectTableMapper>(Arrays.asList(new ObjectTableMapper[]{
                User.TABLE_MAPPER, Department.TABLE_MAPPER, Post.TABLE_MAPPER, CompanyRole.TABLE_MAPPER, CustomRole.TABLE_MAPPER,
                UserRole.COMPANY_TABLE_MAPPER, UserRole.CUSTOM_TABLE_MAPPER,
                RoleEntryPrivilege.COMPANY_TABLE_MAPPER, RoleESPrivilege.COMPANY_TABLE_MAPPER, RoleModulePrivilege.COMPANY_TABLE_MAPPER,
                RoleDepAndCRolePrivilege.COMPANY_TABLE_MAPPER, RoleTemplatePrivilege.COMPANY_TABLE_MAPPER, RoleDataConnectionPrivilege.COMPANY_TABLE_MAPPER,
                RoleEntryPrivilege.CUSTOM_TABLE_MAPPER, RoleESPrivilege.CUSTOM_TABLE_MAPPER, RoleModulePrivilege.CUSTOM_TABLE_MAPPER,
                RoleDepAndCRolePrivilege.CUSTOM_TABLE_MAPPER, RoleTemplatePrivilege.CUSTOM_TABLE_MAPPER, RoleDataConnectionPrivilege.CUSTOM_TABLE_MAPPER
        }));
        // Tables owned by other parts of the platform join the same database through their own
        // mapper arrays.
        tables.addAll(Arrays.asList(EntryControl.TABLE_MAPPERS));
        tables.addAll(Arrays.asList(ProcessManager.TABLE_MAPPERS));
        tables.addAll(Arrays.asList(ScheduleContext.TABLE_MAPPERS));
        // The H2 driver class is named here, so it must be on the classpath for the connection to
        // open.
        session = new DAOSession(new JDBCDatabaseConnection("org.h2.Driver", url, "sa", ""),
                tables.toArray(new ObjectTableMapper[tables.size()]));
        // Both DAOs hold this same session, so close affects them as well.
        companyRoleDAO = new CompanyRoleDAO(session);
        customRoleDAO = new CustomRoleDAO(session);
    }

    public DAOSession getSession() {
        return session;
    }

    public CompanyRoleDAO getCompanyRoleDAO() {
        return companyRoleDAO;
    }

    public CustomRoleDAO getCustomRoleDAO() {
        return customRoleDAO;
    }

    public void close() {
        session.close();
    }
}
