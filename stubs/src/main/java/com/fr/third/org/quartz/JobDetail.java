// Stand-in for the scheduler's job definition: a name, a group, the job class and its data.
package com.fr.third.org.quartz;

public class JobDetail {

    private String name;
    private String group;
    private Class jobClass;
    private JobDataMap jobDataMap = new JobDataMap();

    public JobDetail(String name, String group, Class jobClass) {
        this.name = name;
        this.group = group;
        this.jobClass = jobClass;
    }

    public JobDataMap getJobDataMap() {
        return jobDataMap;
    }

    org.quartz.JobDetail toQuartz() {
        JobDataMap data = new JobDataMap(jobDataMap);
        data.put(JobAdapter.JOB_CLASS, jobClass.getName());
        return org.quartz.JobBuilder.newJob(JobAdapter.class).withIdentity(name, group).usingJobData(data).storeDurably().build();
    }
}
