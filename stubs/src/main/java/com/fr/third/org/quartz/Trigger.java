// Stand-in for the scheduler's trigger: when a job fires, with data of its own; built into a Quartz trigger.
package com.fr.third.org.quartz;

import java.util.Date;

public abstract class Trigger {

    private String name;
    private String group;
    private String jobName;
    private String jobGroup;
    private Date startTime;
    private Date endTime;
    private JobDataMap jobDataMap = new JobDataMap();

    protected Trigger(String name, String group) {
        this.name = name;
        this.group = group;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setJobGroup(String jobGroup) {
        this.jobGroup = jobGroup;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public JobDataMap getJobDataMap() {
        return jobDataMap;
    }

    protected abstract org.quartz.ScheduleBuilder createScheduleBuilder();

    org.quartz.Trigger toQuartz() {
        org.quartz.TriggerBuilder builder = org.quartz.TriggerBuilder.newTrigger().withIdentity(name, group)
                .withSchedule(createScheduleBuilder()).usingJobData(new JobDataMap(jobDataMap));
        if (jobName != null) {
            builder.forJob(jobName, jobGroup);
        }
        if (startTime != null) {
            builder.startAt(startTime);
        } else {
            builder.startNow();
        }
        if (endTime != null) {
            builder.endAt(endTime);
        }
        return builder.build();
    }
}
