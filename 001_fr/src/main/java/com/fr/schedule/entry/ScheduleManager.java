/*
 * Owns the one scheduler instance for the server and fills it from the database at startup. start
 * shuts down any earlier scheduler and makes a new one. It loads every ScheduleTask and SAPSynTask
 * row and registers each as a job whose cron trigger is loaded by the task's trigger id. Only
 * after that does it start the scheduler. A task that cannot be scheduled is logged and skipped,
 * so the others still run. reStartTask adds one-off delayed runs to the same scheduler and does
 * nothing while no scheduler exists. start, shutdown and reStartTask are synchronized on the
 * class, so they never interleave.
 */
package com.fr.schedule.entry;

import com.fr.data.dao.DAOSession;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.job.SAPSynJob;
import com.fr.fs.schedule.job.ViewReportletJob;
import com.fr.fs.schedule.job.WriteReportletJob;
import com.fr.fs.schedule.trigger.CronTaskTrigger;
import com.fr.general.FRLogger;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SimpleTrigger;

import java.util.Date;
import java.util.List;

/**
 * 定时调度: 服务器启动时把库中的模板任务和SAP同步任务按各自的触发器排进调度器
 */
public class ScheduleManager {

    public static final String TASK_GROUP = "schedule";
    public static final String SAP_GROUP = "sap";

    /**
     * Null before start and after shutdown. reStartTask relies on this to tell whether scheduling
     * is possible.
     */
    private static Scheduler scheduler;

    private ScheduleManager() {
    }

    /**
     * 重新启动时先停掉原来的; 触发器或任务设置不对的任务记日志后跳过
     */
    public static synchronized void start() throws Exception {
        // Stops the previous scheduler first, so calling start a second time does not leave two
        // schedulers running the same jobs.
        shutdown();
        scheduler = new Scheduler("FRScheduler", 4);
        DAOSession session = ScheduleContext.createDAOSession();
        // Template tasks go into TASK_GROUP, with a write or view job class chosen from each
        // task's show type.
        List tasks = session.list(ScheduleTask.TABLE_MAPPER, null);
        for (int i = 0; i < tasks.size(); i++) {
            ScheduleTask task = (ScheduleTask) tasks.get(i);
            Class jobClass = task.getShowType() == ScheduleConstants.ShowType.WRITE ? WriteReportletJob.class : ViewReportletJob.class;
            schedule(session, jobName(task), TASK_GROUP, jobClass, task.getId(), task.getItriggerId(), task.getName());
        }
        // SAP sync tasks all use SAPSynJob and go into SAP_GROUP.
        List sapTasks = session.list(SAPSynTask.TABLE_MAPPER, null);
        for (int i = 0; i < sapTasks.size(); i++) {
            SAPSynTask task = (SAPSynTask) sapTasks.get(i);
            schedule(session, jobName(task), SAP_GROUP, SAPSynJob.class, task.getId(), task.getItriggerId(), task.getName());
        }
        // Starts the scheduler only after every row has been offered to it.
        scheduler.start();
    }

    /**
     * Registers one job under jobName/group. The job carries taskId, and its trigger is built from
     * the CronTaskTrigger row triggerId. Any failure here, including a missing trigger, is logged
     * with taskName and swallowed.
     */
    private static void schedule(DAOSession session, String jobName, String group, Class jobClass, long taskId, long triggerId, String taskName) {
        try {
            CronTaskTrigger trigger = (CronTaskTrigger) session.load(CronTaskTrigger.class, triggerId);
            if (trigger == null) {
                throw new IllegalArgumentException("no trigger " + triggerId);
            }
            JobDetail jobDetail = new JobDetail(jobName, group, jobClass);
            // Only the task id goes into the job data, not the task object, so the job has to look
            // the task up itself.
            jobDetail.getJobDataMap().put(ScheduleConstants.__TASK__, taskId);
            scheduler.scheduleJob(jobDetail, trigger.createTrigger(jobName, group));
        } catch (Exception e) {
            FRLogger.getLogger().error("[Schedule] The Task '" + taskName + "' is not scheduled: " + e.getMessage(), e);
        }
    }

    /**
     * Safe to call when nothing is running. Afterwards the field is null, so reStartTask becomes a
     * no-op.
     */
    public static synchronized void shutdown() throws Exception {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }

    /**
     * Example: task id 12 gives "task_12". A task id gives the same job name every time it is
     * used.
     */
    public static String jobName(ScheduleTask task) {
        return "task_" + task.getId();
    }

    /**
     * Example: SAP task id 12 gives "sap_12", which is distinct from the template job name for the
     * same id.
     */
    public static String jobName(SAPSynTask task) {
        return "sap_" + task.getId();
    }

    /**
     * 隔delayMillis毫秒后再执行一次这个任务(带着已重启的次数)
     */
    public static synchronized void reStartTask(String jobName, String group, Object task, long delayMillis) {
        // With no scheduler, the restart request is silently dropped.
        if (scheduler == null) {
            return;
        }
        try {
            // The nanoTime suffix gives each restart trigger its own name, so repeated restarts of
            // one job do not clash. Example: delayMillis 60000 fires once, one minute from now.
            SimpleTrigger trigger = new SimpleTrigger(jobName + "_restart_" + System.nanoTime(), group, new Date(System.currentTimeMillis() + delayMillis));
            trigger.setJobName(jobName);
            trigger.setJobGroup(group);
            // The task object itself, with its updated count, rides on the trigger's data map
            // under the restart key. A restarted run can read it from there.
            trigger.getJobDataMap().put(ScheduleConstants.__RESTARTTASK__, task);
            // Schedules just the trigger, against the already registered job named jobName in
            // group.
            scheduler.scheduleJob(trigger);
        } catch (Exception e) {
            FRLogger.getLogger().error("[Schedule] cannot restart " + jobName + ": " + e.getMessage(), e);
        }
    }
}
