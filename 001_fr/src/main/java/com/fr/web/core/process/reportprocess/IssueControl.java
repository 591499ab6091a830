/*
 * Decides when a process task is issued, from a JSON rule whose type is now, time or period.
 * issueTask either issues at once or starts a daemon Timer. That timer is registered with
 * ProcessManager under the task id, which cancels any earlier timer for the same task. Each
 * scheduled run calls task.issue and logs any failure; the last run also marks the task as fully
 * issued.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 任务的下达规则:
 * {"type":"now"}立即下达; {"type":"time","time":"yyyy-MM-dd HH:mm:ss"}到时下达;
 * {"type":"period","time":..,"every":n,"unit":"d|h|m|s","count":k}从time起每n个unit下达一次, 共k次.
 * 全部下达后任务标记为已下达完; 未下达完的定时登记在ProcessManager中, 重启后按规则继续(已过的时刻不补)
 */
public class IssueControl {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String type;
    private Date time;
    private long period;
    private int count;

    public IssueControl(JSONObject jo) throws Exception {
        type = jo.optString("type", "now");
        if (jo.has("time")) {
            // The time is parsed in the server's default time zone, and a malformed string makes
            // the constructor throw.
            time = new SimpleDateFormat(TIME_FORMAT).parse(jo.getString("time"));
        }
        if ("period".equals(type)) {
            JSONObject alert = new JSONObject();
            alert.put("time", jo.getDouble("every"));
            alert.put("unit", jo.optString("unit", "d"));
            alert.put("mode", "all");
            // The interval reuses AlertControl's unit conversion, so every 2 with unit "h" gives
            // 7,200,000 ms; an unrecognised unit throws at this point.
            period = new AlertControl(alert.toString()).getTimeMil();
            count = jo.getInt("count");
            // A period rule needs a positive interval and a start time.
            if (period <= 0 || time == null) {
                throw new Exception("invalid issue period");
            }
        }
    }

    public void issueTask(final ProcessTask task) throws Exception {
        if ("time".equals(type)) {
            // A daemon timer, so pending issues do not keep the JVM running.
            Timer timer = new Timer(true);
            ProcessManager.addIssue(task.getId(), timer);
            // Without a time the task is issued at once, and a time already past also fires
            // immediately under Timer.schedule.
            timer.schedule(new TimerTask() {
                public void run() {
                    issue(task, true);
                }
            }, time == null ? new Date() : time);
        } else if ("period".equals(type)) {
            long now = System.currentTimeMillis();
            // Counts the start times already passed, rounding up. With start 10:00, a 1 h period
            // and now 12:30: (9,000,000 + 3,600,000 − 1) / 3,600,000 = 3, covering 10:00, 11:00
            // and 12:00. The next run is therefore 13:00, and the missed runs are not made up.
            int done = now <= time.getTime() ? 0 : (int) ((now - time.getTime() + period - 1) / period);
            // Every scheduled time has passed, so the task is marked fully issued without being
            // issued again.
            if (done >= count) {
                task.makeIssueOver();
                return;
            }
            // A one-element array lets the anonymous task decrement the remaining count.
            final int[] left = new int[]{count - done};
            Timer timer = new Timer(true);
            ProcessManager.addIssue(task.getId(), timer);
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    // With count 3 and nothing done, the runs leave 2, 1 and 0, and only the third
                    // passes last=true.
                    left[0]--;
                    issue(task, left[0] <= 0);
                }
            }, new Date(time.getTime() + done * period), period);
        } else {
            // "now" and any unrecognised type issue once, immediately, and finish.
            task.issue();
            task.makeIssueOver();
        }
    }

    private static void issue(ProcessTask task, boolean last) {
        try {
            task.issue();
        } catch (Exception e) {
            // A failing issue is only logged, so the count still advances and the last run still
            // marks the task over.
            FRContext.getLogger().error(e.getMessage());
        }
        if (last) {
            task.makeIssueOver();
        }
    }
}
