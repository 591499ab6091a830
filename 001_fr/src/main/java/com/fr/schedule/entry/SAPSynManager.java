/*
 * Decides whether a failed SAP sync task may run again, and if so asks ScheduleManager for one
 * delayed run.
 */
package com.fr.schedule.entry;

import com.fr.schedule.task.SAPSynTask;

/**
 * SAP同步任务失败后的重新执行
 */
public class SAPSynManager {

    private SAPSynManager() {
    }

    /**
     * 最多重新执行repeatTimes次
     */
    public static void reStartTask(SAPSynTask task, int delayMillis) {
        // The retry limit is the trimmed repeatTimes. If it is null or not a number, parsing
        // throws and the limit becomes 0, so the task never restarts.
        int max;
        try {
            max = Integer.parseInt(task.getRepeatTimes().trim());
        } catch (Exception e) {
            max = 0;
        }
        // Example: repeatTimes " 3 " with counts 0, 1 and 2 gives three restarts. At counts 3 the
        // method returns.
        if (task.getCounts() >= max) {
            return;
        }
        // The count goes up before scheduling. The same task object is handed to ScheduleManager,
        // so the new count travels with the restarted run.
        task.setCounts(task.getCounts() + 1);
        ScheduleManager.reStartTask(ScheduleManager.jobName(task), ScheduleManager.SAP_GROUP, task, delayMillis);
    }
}
