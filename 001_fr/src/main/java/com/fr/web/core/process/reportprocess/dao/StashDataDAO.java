/*
 * Stores draft form data in its own table, keyed by user, task instance and book path. The three
 * values always go through key(), whose map serves as the condition for delete and lookup.
 * saveOrUpdate deletes any matching rows before saving a new one, so repeated stashes replace each
 * other instead of piling up.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务的暂存数据(草稿): 每个用户在每个任务的每张报表上一份
 */
public class StashDataDAO extends ProcessDAO<StashDataDAO.StashData> {

    /**
     * Layout: id as primary key, the three key columns required, and data nullable with room for
     * up to 1000000 characters; the column names are the same strings key() uses as field names.
     */
    public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(StashData.class,
            new Table("FR_PROCESS_STASH_DATA"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("taskImplId", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("bookPath", Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("data", Types.VARCHAR, new ColumnSize(1000000), true)
            },
            new String[][]{new String[]{"id"}},
            null);

    private static StashDataDAO dao = new StashDataDAO();

    private StashDataDAO() {
        super(TABLE_MAPPER);
    }

    public static StashDataDAO getInstance() {
        return dao;
    }

    /**
     * 替换原有的暂存
     */
    public void saveOrUpdate(long userId, long taskImplId, String bookPath, String data) throws Exception {
        // Delete comes first so that getData, which takes the first matching row, sees this data
        // and not an older copy.
        delete(userId, taskImplId, bookPath);
        save(new StashData(userId, taskImplId, bookPath, data));
    }

    public void delete(long userId, long taskImplId, String bookPath) throws Exception {
        getSession().delete(TABLE_MAPPER, key(userId, taskImplId, bookPath));
    }

    /**
     * 暂存的数据, 没有时为null
     */
    public String getData(long userId, long taskImplId, String bookPath) throws Exception {
        List<StashData> list = listByFieldValues(key(userId, taskImplId, bookPath));
        // Returns null both when nothing was stashed and when null data was stashed, since the
        // data column allows null.
        return list.isEmpty() ? null : list.get(0).data;
    }

    private static Map<String, Object> key(long userId, long taskImplId, String bookPath) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", new Long(userId));
        map.put("taskImplId", new Long(taskImplId));
        map.put("bookPath", bookPath);
        return map;
    }

    public static class StashData {
        /**
         * Starts at -1 for a new draft.
         */
        private long id = -1;
        private long userId;
        private long taskImplId;
        private String bookPath;
        private String data;

        public StashData() {
        }

        StashData(long userId, long taskImplId, String bookPath, String data) {
            this.userId = userId;
            this.taskImplId = taskImplId;
            this.bookPath = bookPath;
            this.data = data;
        }
    }
}
