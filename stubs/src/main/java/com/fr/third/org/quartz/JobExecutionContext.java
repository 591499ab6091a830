// Stand-in for the scheduler's firing context: Quartz's context of the firing job.
package com.fr.third.org.quartz;

import java.util.Date;

public class JobExecutionContext {

    private org.quartz.JobExecutionContext context;

    public JobExecutionContext(org.quartz.JobExecutionContext context) {
        this.context = context;
    }

    public Date getScheduledFireTime() {
        return context.getScheduledFireTime();
    }

    /**
     * 任务的数据加上触发器的数据(触发器的优先)
     */
    public JobDataMap getMergedJobDataMap() {
        // Each call returns a new copy, so puts into it are lost, unlike Quartz, which returns the
        // same merged map every time.
        return new JobDataMap(context.getMergedJobDataMap());
    }
}
