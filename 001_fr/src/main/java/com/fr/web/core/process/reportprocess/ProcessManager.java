/*
 * Keeps the in-memory state of running report processes in static maps: open task instances by id,
 * issue timers by task id, and the users with pending toasts. start rebuilds this state from the
 * database: it cancels the old timers first, then re-adds open task instances and lets each task
 * resume its issue schedule. The other helpers turn authority strings and state numbers into
 * localized names, build the operator keys a user matches, and write log lines tagged with process
 * and task names. Every method except hasProcessTask is static, and getInstance returns the single
 * instance used for that one.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.general.Inter;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.core.process.reportprocess.dao.StashDataDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

/**
 * 流程的运行: 进行中的任务及其定时, 未下达完的任务的下达定时, 任务状态和节点权限的名字.
 * 节点权限(authority)为10位0/1标记, 第0位填报, 第1位审核, 第2位打回, 第3位关闭, 第4位下发, 第5位暂存;
 * 任务到达节点时的状态由它定: 可填报为0(待填报), 否则可审核为1(待审核).
 * 其余状态: 2通过, 3打回, 4关闭, 5超时
 */
public class ProcessManager {
    /**
     * Character positions in the authority string: position 0 allows reporting and position 1
     * allows approving.
     */
    public static final int AUTHORITY_REPORT = 0;
    public static final int AUTHORITY_APPROVE = 1;

    /**
     * Indexed by task state 0 to 5; getTaskStateName gives "" outside that range.
     */
    private static final String[] STATE_NAMES = new String[]{"RP_State_To_Report", "RP_State_To_Approve",
            "RP_State_Passed", "RP_State_Back", "RP_State_Closed", "RP_State_Overdue"};

    /**
     * 流程的表, 平台数据库第一次连上时建好
     */
    public static final ObjectTableMapper[] TABLE_MAPPERS = new ObjectTableMapper[]{
            ReportProcess.TABLE_MAPPER, ProcessNode.TABLE_MAPPER, ProcessTask.TABLE_MAPPER, ProcessTaskImpl.TABLE_MAPPER,
            AlertToast.TABLE_MAPPER, RemindToast.TABLE_MAPPER, StashDataDAO.TABLE_MAPPER
    };

    private static final ProcessManager INSTANCE = new ProcessManager();

    /**
     * Hashtable synchronizes each call; iteration in hasProcessTask locks the map explicitly,
     * because iterating a values view is not covered by that.
     */
    private static Map<Long, ProcessTaskImpl> tasks = new Hashtable<Long, ProcessTaskImpl>();
    /**
     * At most one timer per task id, because addIssue cancels the previous one.
     */
    private static Map<Long, Timer> issues = new Hashtable<Long, Timer>();
    /**
     * Users flagged by checkAlert or checkRemind; hasProcessTask treats them as having work, and
     * start empties the set.
     */
    private static Set<Long> toastUsers = Collections.synchronizedSet(new HashSet<Long>());

    private ProcessManager() {
    }

    /**
     * 服务器启动时: 读入未关闭的任务, 接着计时; 未下达完的任务按下达规则继续下达
     */
    public static synchronized void start() {
        // Old timers are cancelled before the map is cleared, so schedules from a previous start
        // stop firing instead of running beside the new ones.
        for (Iterator<Timer> it = issues.values().iterator(); it.hasNext(); ) {
            it.next().cancel();
        }
        issues.clear();
        tasks.clear();
        toastUsers.clear();
        try {
            // Closed instances are not loaded, so getTask returns null for them after a restart;
            // each open instance is registered before its onResume runs.
            for (ProcessTaskImpl pti : ProcessTaskImplDAO.getInstance().findAll()) {
                if (!pti.isClosed()) {
                    addTask(pti);
                    pti.onResume();
                }
            }
            // Every task gets onResume whatever its state. One exception anywhere in this block
            // ends the whole load and is logged, leaving the maps partly filled.
            for (ProcessTask task : ProcessTaskDAO.getInstance().findAll()) {
                task.onResume();
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on start process manager: " + e.getMessage(), e);
        }
    }

    public static ProcessManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any instance already stored under the same id.
     */
    public static void addTask(ProcessTaskImpl pti) {
        tasks.put(new Long(pti.getId()), pti);
    }

    public static void removeTask(long id) {
        tasks.remove(new Long(id));
    }

    /**
     * 进行中的任务, 没有时为null
     */
    public static ProcessTaskImpl getTask(long id) {
        // A new Long works as the key because Long.equals compares values, not identity.
        return tasks.get(new Long(id));
    }

    /**
     * 登记任务的下达定时, 替换原有的
     */
    public static void addIssue(long taskId, Timer timer) {
        // The old timer is cancelled first, so a replaced schedule stops firing.
        clearIssue(taskId);
        issues.put(new Long(taskId), timer);
    }

    public static void clearIssue(long taskId) {
        Timer timer = issues.remove(new Long(taskId));
        if (timer != null) {
            timer.cancel();
        }
    }

    public static void log(long userId, ProcessTaskImpl pti, String message) {
        // The line reads "<user> [<process>/<task>] <message>", and each name falls back to ""
        // when it cannot be found.
        FRContext.getLogger().info(ProcessUtils.getUserName(userId) + " [" + getProcessName(pti.getProcessId()) + "/"
                + getTaskName(pti.getTaskId()) + "] " + message);
    }

    public static void error(long userId, String processName, String taskName, String message) {
        FRContext.getLogger().error(ProcessUtils.getUserName(userId) + " [" + processName + "/" + taskName + "] " + message);
    }

    public static String getProcessName(long processId) {
        try {
            // A lookup failure and a missing record both give "".
            ReportProcess rp = ReportProcessDAO.getInstance().findByID(processId);
            return rp == null ? "" : rp.getName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTaskName(long taskId) {
        try {
            ProcessTask task = ProcessTaskDAO.getInstance().findByID(taskId);
            return task == null ? "" : task.getName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTaskStateName(int state) {
        // For example state 2 gives the localized RP_State_Passed text, and 7 gives "".
        return state >= 0 && state < STATE_NAMES.length ? Inter.getLocText(STATE_NAMES[state]) : "";
    }

    /**
     * 任务到达有此权限的节点时的状态, 不能填报也不能审核时为-1
     */
    public static int getStateByAuthority(String authority) {
        // Reporting wins over approving: "1100000000" gives 0, "0100000000" gives 1, and
        // "0000000000" gives -1.
        if (hasAuthority(authority, AUTHORITY_REPORT)) {
            return 0;
        }
        return hasAuthority(authority, AUTHORITY_APPROVE) ? 1 : -1;
    }

    /**
     * 节点上要做的事: 填报(或离线填报), 审核
     */
    public static String getTaskAuthorityName(String authority, boolean offline) {
        String name = "";
        if (hasAuthority(authority, AUTHORITY_REPORT)) {
            name = Inter.getLocText(offline ? "RP_Authority_Offline_Report" : "RP_Authority_Report");
        }
        if (hasAuthority(authority, AUTHORITY_APPROVE)) {
            // With both rights, as in "1100000000", the two names are joined with "/".
            name += (name.length() > 0 ? "/" : "") + Inter.getLocText("RP_Authority_Approve");
        }
        return name;
    }

    private static boolean hasAuthority(String authority, int index) {
        // A null or too-short string counts as no right, so "1" allows reporting but not
        // approving.
        return authority != null && authority.length() > index && authority.charAt(index) == '1';
    }

    /**
     * 用户所对应的全部操作人: 其本身, 所在部门, 公司角色, 自定义角色, 写法同ProcessOperator.getIds
     */
    public static List<String> getUserOps(long userId) {
        // Keys have the form "<type>_<id>", and the user's own key always comes first.
        List<String> ops = new ArrayList<String>();
        ops.add(ProcessOperator.USER + "_" + userId);
        try {
            for (CompanyRole role : CompanyRoleControl.getInstance().getCompanyRoleSet(userId)) {
                String dep = ProcessOperator.DEPARTMENT + "_" + role.getDepartmentId();
                // The all-departments id is left out, and a department shared by several roles is
                // added once; a company role key is added for every role.
                if (role.getDepartmentId() != CompanyRoleControl.getInstance().getDepartmentAllID() && !ops.contains(dep)) {
                    ops.add(dep);
                }
                ops.add(ProcessOperator.COMPANY_ROLE + "_" + role.getId());
            }
            for (Iterator it = CustomRoleControl.getInstance().getCustomRoleSet(userId).iterator(); it.hasNext(); ) {
                ops.add(ProcessOperator.CUSTOM_ROLE + "_" + ((CustomRole) it.next()).getId());
            }
        } catch (Exception e) {
            // On failure the keys gathered so far are still returned.
            FRContext.getLogger().error(e.getMessage());
        }
        return ops;
    }

    /**
     * 有了新的到期提醒, 浮窗检索时要查这个用户
     */
    public static void checkAlert(long userId) {
        // Alerts and reminders share this one set, so hasProcessTask cannot tell them apart.
        toastUsers.add(new Long(userId));
    }

    /**
     * 有了新的催办, 浮窗检索时要查这个用户
     */
    public static void checkRemind(long userId) {
        toastUsers.add(new Long(userId));
    }

    /**
     * 用户有提醒, 或是某个进行中任务的当前操作人
     */
    public boolean hasProcessTask(long userId) {
        // A flagged user is answered without scanning the tasks.
        if (toastUsers.contains(new Long(userId))) {
            return true;
        }
        // Holding the Hashtable's lock keeps puts and removes from other threads out while its
        // values view is being iterated.
        synchronized (tasks) {
            for (ProcessTaskImpl pti : tasks.values()) {
                if (!pti.isClosed() && pti.isUnderTakeBy(userId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
