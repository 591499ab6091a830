/*
 * Answers whether a user may use a platform module. The super manager id passes every check. Any
 * other user passes when the module appears among the module privileges merged from all their
 * roles. The five named checks only fix which module id is asked about.
 */
package com.fr.fs.control;

import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.web.FSConstants;

/**
 * 模块权限: 超级管理员有全部模块, 其他用户有其角色的模块
 */
public class ModuleControl {

    private static final ModuleControl INSTANCE = new ModuleControl();

    private ModuleControl() {
    }

    public static ModuleControl getInstance() {
        return INSTANCE;
    }

    public boolean hasModulePrivilege(long userId, long moduleId) throws Exception {
        // The probe privilege carries just moduleId, with zeros for its other two arguments, so
        // the match depends on RoleModulePrivilege equality. The super manager test comes first
        // and skips the role lookup entirely.
        return userId == UserControl.getInstance().getSuperManagerID()
                || UserControl.getInstance().getAllModulePrivileges(userId).contains(new RoleModulePrivilege(moduleId, 0, 0));
    }

    public boolean hasCustomModulePrivilege(long userId) throws Exception {
        return hasModulePrivilege(userId, FSConstants.MODULEID.USER);
    }

    public boolean hasPrivilegeModulePrivilege(long userId) throws Exception {
        return hasModulePrivilege(userId, FSConstants.MODULEID.PRIVILEGE);
    }

    public boolean hasReportManagerModulePrivilege(long userId) throws Exception {
        return hasModulePrivilege(userId, FSConstants.MODULEID.REPORTMANAGER);
    }

    public boolean hasScheduleModulePrivilege(long userId) throws Exception {
        return hasModulePrivilege(userId, FSConstants.MODULEID.SCHEDULE);
    }

    public boolean hasMobileManagerPrivilege(long userId) throws Exception {
        return hasModulePrivilege(userId, FSConstants.MODULEID.MOBILE);
    }
}
