// Stand-in for the scheduler, handing on to a Quartz scheduler kept in memory.
package com.fr.third.org.quartz;

import java.util.Properties;

import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * A class wrapping its own in-memory Quartz scheduler, unlike Quartz, where Scheduler is an
 * interface obtained from a SchedulerFactory.
 */
public class Scheduler {

    private org.quartz.Scheduler scheduler;

    /**
     * 内存中的调度器, threads个线程(都不拦着JVM退出)
     */
    public Scheduler(String name, int threads) throws SchedulerException {
        Properties props = new Properties();
        props.put("org.quartz.scheduler.instanceName", name);
        props.put("org.quartz.threadPool.threadCount", String.valueOf(threads));
        props.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        props.put("org.quartz.scheduler.skipUpdateCheck", "true");
        props.put("org.quartz.scheduler.makeSchedulerThreadDaemon", "true");
        props.put("org.quartz.threadPool.makeThreadsDaemons", "true");
        scheduler = new StdSchedulerFactory(props).getScheduler();
    }

    public void start() throws SchedulerException {
        scheduler.start();
    }

    public void shutdown() throws SchedulerException {
        scheduler.shutdown(false);
    }

    public void scheduleJob(JobDetail jobDetail, Trigger trigger) throws SchedulerException {
        scheduler.scheduleJob(jobDetail.toQuartz(), trigger.toQuartz());
    }

    /**
     * trigger须指明任务名和组
     */
    public void scheduleJob(Trigger trigger) throws SchedulerException {
        scheduler.scheduleJob(trigger.toQuartz());
    }
}
