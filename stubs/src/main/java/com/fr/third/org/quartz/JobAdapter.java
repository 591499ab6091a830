// Stand-in glue for the scheduler: the Quartz job that runs the product's job class named in the job data.
package com.fr.third.org.quartz;

public class JobAdapter implements org.quartz.Job {

    public static final String JOB_CLASS = "__jobclass__";

    public void execute(org.quartz.JobExecutionContext context) throws org.quartz.JobExecutionException {
        try {
            Job job = (Job) Class.forName(context.getMergedJobDataMap().getString(JOB_CLASS)).newInstance();
            job.execute(new JobExecutionContext(context));
        } catch (org.quartz.JobExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new org.quartz.JobExecutionException(e);
        }
    }
}
