package com.fr.fs.control.dao;

import com.fr.data.dao.DAOSession;

/**
 * 平台数据(用户, 部门, 岗位, 角色, 权限, 目录)的存放方式
 */
public abstract class DAOControl {

    /**
     * Every DAO and control reads through this one session.
     */
    public abstract DAOSession getSession();

    public abstract CompanyRoleDAO getCompanyRoleDAO();

    public abstract CustomRoleDAO getCustomRoleDAO();

    /**
     * 不再使用时释放数据库
     */
    public abstract void close();
}
