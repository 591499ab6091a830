/*
 * A SystemToast kind for process reminders, kept in FR_PROCESS_REMIND_TOAST with id as the key and
 * columns taken from the inherited columnMappers.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.web.platform.SystemToast;

/**
 * 经过流程提醒而生成的系统提示框
 */
public class RemindToast extends SystemToast {
    public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(RemindToast.class,
            new Table("FR_PROCESS_REMIND_TOAST"),
            columnMappers,
            new String[][]{new String[]{"id"}},
            null);

    public RemindToast() {
    }

    public RemindToast(long taskId, long userId, String title, String detail) {
        super(taskId, userId, title, detail);
    }

    public RemindToast(long taskImplId, long userId) {
        super(taskImplId, userId);
    }


    /**
     * ProcessToastChecker compares incoming types with this string to pick the remind store over
     * the alert store.
     */
    @Override
    public String getType() {
        return "process_remind";
    }
}
