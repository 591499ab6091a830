package com.fr.fs.control.dao.tabledata;

import com.fr.fs.control.dao.DAOControl;

/**
 * 用户和角色来自服务器数据集(权限设置里的表数据)时平台数据的存放方式;
 * 这种方式下业务包的权限另存一份(BIBusiPack的authority_tb)
 */
public abstract class TableDataDAOControl extends DAOControl {
}
