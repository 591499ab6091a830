/*
 * Persistent cron schedule (seconds to weekday fields). The mapper stores id, expression and
 * optional start and end times in FR_SCHEDULE_TRIGGER, and createTrigger turns them into a Quartz
 * CronTrigger under the name and group given.
 */
package com.fr.fs.schedule.trigger;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.third.org.quartz.CronTrigger;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;
import java.util.Date;

/**
 * 按cron表达式(秒 分 时 日 月 周)重复执行, 可限定起止时间
 */
public class CronTaskTrigger implements ITrigger {

    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CronTaskTrigger.class,
            new Table("FR_SCHEDULE_TRIGGER"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("cronExpression", Types.VARCHAR, new ColumnSize(100), false),
                    new CommonFieldColumnMapper("startTime", Types.TIMESTAMP, new ColumnSize(10), true),
                    new CommonFieldColumnMapper("endTime", Types.TIMESTAMP, new ColumnSize(10), true)
            },
            null,
            null);

    /**
     * Both constructors leave it at -1.
     */
    private long id = -1;
    private String cronExpression;
    private Date startTime;
    private Date endTime;

    public CronTaskTrigger() {
    }

    public CronTaskTrigger(String cronExpression, Date startTime, Date endTime) {
        this.cronExpression = cronExpression;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public Trigger createTrigger(String name, String group) throws Exception {
        // The CronTrigger constructor parses the expression, so a malformed one throws here, as
        // ITrigger allows.
        CronTrigger trigger = new CronTrigger(name, group, cronExpression);
        // Start time is set only when given; otherwise the trigger keeps the start the constructor
        // gave it.
        if (startTime != null) {
            trigger.setStartTime(startTime);
        }
        // A null end time means no end; an end before the start makes Quartz reject it with an
        // exception.
        trigger.setEndTime(endTime);
        return trigger;
    }
}
