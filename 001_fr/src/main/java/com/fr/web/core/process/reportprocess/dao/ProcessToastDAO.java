/*
 * Base for the toast DAOs, adding the update that marks a toast row as shown.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.ObjectTableMapper;

/**
 * 流程提示框的表(提醒和催办各一张, 列相同)
 */
public abstract class ProcessToastDAO extends ProcessDAO {

    protected ProcessToastDAO(ObjectTableMapper mapper) {
        super(mapper);
    }

    /**
     * 标记为已提醒过
     */
    public boolean updateToasted(long id) throws Exception {
        // Column name as in SystemToast's column mappers.
        return update(id, "toasted", Boolean.TRUE);
    }
}
