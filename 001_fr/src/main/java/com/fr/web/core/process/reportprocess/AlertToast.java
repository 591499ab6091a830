/*
 * Toast kind for process deadline alerts, stored in its own table FR_PROCESS_ALERT_TOAST. It
 * reuses SystemToast's constructor and columns, and differs only in its table and its type string.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.web.platform.SystemToast;

/**
 * 任务到期前的提醒框
 */
public class AlertToast extends SystemToast {

    /**
     * Keyed on id; the columns are the inherited columnMappers.
     */
    public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(AlertToast.class,
            new Table("FR_PROCESS_ALERT_TOAST"),
            columnMappers,
            new String[][]{new String[]{"id"}},
            null);

    public AlertToast() {
    }

    public AlertToast(long taskImplId, long userId, String title, String detail) {
        super(taskImplId, userId, title, detail);
    }

    /**
     * Type string that tells these toasts apart from other SystemToast kinds.
     */
    public String getType() {
        return "process_alert";
    }
}
