/*
 * Generic base for the process DAOs: each subclass passes its table mapper once, and every method
 * fetches the platform's DAO session anew and runs one operation against that mapper.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程的表都在平台数据库中, 各DAO按自己的表映射存取
 */
public abstract class ProcessDAO<T> {

    private ObjectTableMapper mapper;

    protected ProcessDAO(ObjectTableMapper mapper) {
        this.mapper = mapper;
    }

    protected DAOSession getSession() {
        return FSConfig.getInstance().getControl().getSession();
    }

    /**
     * 新增, 返回新的id
     */
    public long save(T bean) throws Exception {
        return getSession().save(mapper, bean);
    }

    public void saveOrUpdate(T bean) throws Exception {
        getSession().saveOrUpdate(mapper, bean);
    }

    /**
     * 没有时返回null
     */
    public T findByID(long id) throws Exception {
        return (T) getSession().load(mapper, id);
    }

    public boolean deleteByID(long id) throws Exception {
        return getSession().deleteByID(mapper, id);
    }

    public List<T> findAll() throws Exception {
        // A null condition map lists every row of the table.
        return getSession().list(mapper, null);
    }

    public List<T> listByFieldValue(String field, Object value) throws Exception {
        // Wraps one field and value as a single-entry condition map, the form listByFieldValues
        // takes.
        return getSession().list(mapper, Collections.singletonMap(field, value));
    }

    /**
     * 各字段都相等的, 按id排序
     */
    public List<T> listByFieldValues(Map<String, ?> fieldValues) throws Exception {
        return getSession().list(mapper, fieldValues);
    }

    protected boolean update(long id, String field, Object value) throws Exception {
        // Writes only the one named column of the row with this id; subclasses wrap it in typed
        // setters such as updateState.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(field, value);
        return getSession().update(mapper, id, map);
    }
}
