/*
 * Runs the email output of a schedule task on its result files and writes success or failure to
 * the schedule log under the task name.
 */
package com.fr.fs.schedule.job;

import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.util.List;

/**
 * 结果文件生成后按输出设置处理(发邮件), 并记进任务日志
 */
public class DoFileActionJob {

    private DoFileActionJob() {
    }

    public static void doFileAction(ScheduleTask task, List<File> files) {
        EmailNotification en = task.getScheduledOutput().getOutputFileActionList().getEmailNotification();
        // A task without an email notification does nothing and logs nothing.
        if (en == null) {
            return;
        }
        // The notification picks which of the result files to send.
        File[] dealWith = en.getFilesToDealWith(files.toArray(new File[files.size()]));
        try {
            en.doFileAction(dealWith, en.getToAddress());
            // No user is passed here, so the log line has no User part.
            recordSuccess(task, null);
        } catch (EmailException e) {
            // Only EmailException is caught and logged; other exceptions from sending reach the
            // caller.
            recordError(task, e, files, null);
        }
    }

    public static void recordSuccess(ScheduleTask task, String user) {
        // The User suffix is added only for a non-blank user, built by combineByBrackets.
        FRLogger.getLogger().scheduleInfo(task.getName(), Inter.getLocText("Email") + ":" + Inter.getLocText("Successfully")
                + (StringUtils.isBlank(user) ? "" : ScheduleLogUtils.combineByBrackets("User", user)));
    }

    public static void recordError(ScheduleTask task, Exception e, List files, String user) {
        // The message lists all files given, not only those picked for sending.
        FRLogger.getLogger().scheduleError(task.getName(), Inter.getLocText("Email") + ":" + e.getMessage() + " " + files
                + (StringUtils.isBlank(user) ? "" : ScheduleLogUtils.combineByBrackets("User", user)), e);
    }
}
