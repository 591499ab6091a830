// Stand-in for the scheduler's one-shot trigger, handing on to Quartz's simple schedule.
package com.fr.third.org.quartz;

import java.util.Date;

public class SimpleTrigger extends Trigger {

    public SimpleTrigger(String name, String group, Date startTime) {
        super(name, group);
        setStartTime(startTime);
    }

    protected org.quartz.ScheduleBuilder createScheduleBuilder() {
        return org.quartz.SimpleScheduleBuilder.simpleSchedule();
    }
}
