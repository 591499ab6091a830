/*
 * Lists the mappers for the four schedule tables and hands out DAO sessions from the platform
 * config's control, so schedule data sits in the platform database.
 */
package com.fr.fs.schedule;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.schedule.trigger.CronTaskTrigger;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.task.ScheduleTask;

/**
 * 定时调度的表在平台数据库中
 */
public class ScheduleContext {

    /**
     * 平台数据库第一次连上时建好
     */
    public static final ObjectTableMapper[] TABLE_MAPPERS = new ObjectTableMapper[]{
            ScheduleTask.TABLE_MAPPER, SAPSynTask.TABLE_MAPPER, ScheduledOutput.TABLE_MAPPER, CronTaskTrigger.TABLE_MAPPER
    };

    private ScheduleContext() {
    }

    /**
     * Nothing is cached here; each call goes back to the control the platform config holds at that
     * moment.
     */
    public static DAOSession createDAOSession() {
        return FSConfig.getInstance().getControl().getSession();
    }
}
