/*
 * Stores and loads directory nodes. Each node type lives in its own table with shared id,
 * parentId, displayName and description columns, plus at most one type-specific column. A node's
 * entry type selects its table mapper, found by asking each mapped class for its type. The root
 * folder is built in memory rather than stored. Saving tries an update before falling back to an
 * insert, and listing children queries all four tables in turn.
 */
package com.fr.fs.control;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.platform.entry.BaseEntry;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 目录树的节点: 文件夹, 报表, 分析, BI报表, 各存一张表; 根目录不在表中, 其id为-1
 */
public class EntryControl {

    private static final EntryControl INSTANCE = new EntryControl();

    public static final long ROOT_ID = -1L;

    public static final ObjectTableMapper[] TABLE_MAPPERS = {
            mapper(FolderEntry.class, "FR_T_FOLDERENTRY", null),
            mapper(ReportletEntry.class, "FR_T_REPORTLETENTRY", new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), false)),
            mapper(AnalysisEntry.class, "FR_T_ANALYSISENTRY", new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(255), true)),
            mapper(BIReportEntry.class, "FR_T_BIREPORTENTRY", new CommonFieldColumnMapper("reportId", Types.BIGINT, new ColumnSize(8), false))
    };

    private EntryControl() {
    }

    public static EntryControl getInstance() {
        return INSTANCE;
    }

    /**
     * Every table gets the same four leading columns, and extra, when given, is appended last; the
     * folder table passes none. parentId is handed to the mapper as its last argument.
     */
    private static ObjectTableMapper mapper(Class cls, String table, FieldColumnMapper extra) {
        List<FieldColumnMapper> fields = new ArrayList<FieldColumnMapper>();
        fields.add(new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)));
        fields.add(new CommonFieldColumnMapper("parentId", Types.BIGINT, new ColumnSize(8), false));
        fields.add(new CommonFieldColumnMapper("displayName", Types.VARCHAR, new ColumnSize(255), true));
        fields.add(new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(1024), true));
        if (extra != null) {
            fields.add(extra);
        }
        return new ObjectTableMapper(cls, new Table(table), fields.toArray(new FieldColumnMapper[fields.size()]),
                null, new String[][]{{"parentId"}});
    }

    private static ObjectTableMapper getMapper(int entryType) {
        for (int i = 0; i < TABLE_MAPPERS.length; i++) {
            try {
                // Creates a throwaway instance of each bean class to read its entry type, so every
                // mapped class needs an accessible no-argument constructor; the scan repeats on
                // every call.
                if (((BaseEntry) TABLE_MAPPERS[i].getBeanClass().newInstance()).getEntryType() == entryType) {
                    return TABLE_MAPPERS[i];
                }
            } catch (Exception e) {
                // Reflection failures become an unchecked IllegalStateException; a type no class
                // reports falls through to the IllegalArgumentException below.
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No entry type " + entryType);
    }

    private static DAOSession session() {
        return FSConfig.getInstance().getControl().getSession();
    }

    /**
     * id小于0的为新节点, 保存时分配id
     */
    public void saveOrUpdateEntry(BaseEntry entry) throws Exception {
        ObjectTableMapper mapper = getMapper(entry.getEntryType());
        // A negative id goes straight to save; otherwise update runs first, and only if it returns
        // false is the entry saved.
        if (entry.getId() < 0 || !session().update(mapper, entry)) {
            session().save(mapper, entry);
        }
    }

    public BaseEntry getEntry(int entryType, long id) throws Exception {
        // The id -1 short-circuits only for the folder type; other types with id -1 are looked up
        // in their tables.
        if (entryType == FolderEntry.TYPE && id == ROOT_ID) {
            return getRootNode();
        }
        return (BaseEntry) session().load(getMapper(entryType), id);
    }

    public FolderEntry getRootNode() {
        return FolderEntry.createRoot(ROOT_ID);
    }

    /**
     * 文件夹下的节点, 先文件夹, 再报表, 分析, BI报表
     */
    public List<BaseEntry> getChildEntries(long parentId) throws Exception {
        List<BaseEntry> children = new ArrayList<BaseEntry>();
        for (int i = 0; i < TABLE_MAPPERS.length; i++) {
            // Appends results table by table, so folders come before reportlets, analyses and BI
            // reports; order within a table is whatever the session returns.
            children.addAll(session().list(TABLE_MAPPERS[i], Collections.singletonMap("parentId", new Long(parentId))));
        }
        return children;
    }
}
