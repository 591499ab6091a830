// Stand-in for the scheduler's cron trigger, handing on to Quartz's cron schedule.
package com.fr.third.org.quartz;

import java.text.ParseException;

public class CronTrigger extends Trigger {

    private String cronExpression;

    /**
     * 表达式不对时抛出ParseException
     */
    public CronTrigger(String name, String group, String cronExpression) throws ParseException {
        super(name, group);
        org.quartz.CronExpression.validateExpression(cronExpression);
        this.cronExpression = cronExpression;
    }

    protected org.quartz.ScheduleBuilder createScheduleBuilder() {
        return org.quartz.CronScheduleBuilder.cronSchedule(cronExpression);
    }
}
