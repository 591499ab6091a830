/*
 * Describes a scheduled template task stored in FR_SCHEDULE_TASK. ScheduleManager reads its id,
 * name, trigger id and show type to register a job. The show type selects a write job or a view
 * job. Parameters are parsed from stored JSON on each call to getParameters. The output settings
 * are loaded from FR_SCHEDULE_OUTPUT on first use and then cached. A task with no output id, or
 * whose output row is missing, gets a default ScheduledOutput.
 */
package com.fr.schedule.task;

import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.util.ScheduleConstants;

import java.sql.Types;

/**
 * 模板的定时任务: 按触发器执行模板(showType为0时填报提交, 1时生成结果文件), 结果按输出设置保存、发送
 */
public class ScheduleTask {

    /**
     * Maps the stored fields to columns. counts and scheduledOutput are not mapped.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ScheduleTask.class,
            new Table("FR_SCHEDULE_TASK"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(ScheduleConstants.ID, Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper(ScheduleConstants.NAME, Types.VARCHAR, new ColumnSize(50), false),
                    new CommonFieldColumnMapper(ScheduleConstants.DESCRIPTION, Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper(ScheduleConstants.REPORTLET_PATH, Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper(ScheduleConstants.SHOW_TYPE, Types.INTEGER, new ColumnSize(4), false),
                    new CommonFieldColumnMapper(ScheduleConstants.TASK_PARAMETERS, Types.VARCHAR, new ColumnSize(4000), true),
                    new CommonFieldColumnMapper(ScheduleConstants.EXECUTE_TYPE, Types.INTEGER, new ColumnSize(4), false),
                    new CommonFieldColumnMapper(ScheduleConstants.EXECUTE_FORMULA, Types.VARCHAR, new ColumnSize(1024), true),
                    new CommonFieldColumnMapper(ScheduleConstants.REPEAT_TIME, Types.VARCHAR, new ColumnSize(10), true),
                    new CommonFieldColumnMapper(ScheduleConstants.REPEAT_TIMES, Types.VARCHAR, new ColumnSize(10), true),
                    new CommonFieldColumnMapper(ScheduleConstants.ITRIGGER_ID, Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper(ScheduleConstants.SCHEDULED_OUTPUT_ID, Types.BIGINT, new ColumnSize(8), true)
            },
            null,
            null);

    private long id = -1;
    private String name;
    private String description;
    private String reportletPath;
    private int showType = ScheduleConstants.ShowType.VIEW;
    private String taskParameters;
    private int executeType = ScheduleConstants.ExecuteType.NOLIMIT;
    private String executeFormula;
    // 失败后重新执行的次数
    private String repeatTime;
    // 重新执行的间隔, 分钟
    private String repeatTimes;
    private long itriggerId;
    /**
     * Nullable key of the ScheduledOutput row. Null means no output row is set.
     */
    private Long scheduledOupputId;
    // 已重新执行的次数, 不存
    private int counts;
    /**
     * Cache filled by getScheduledOutput.
     */
    private ScheduledOutput scheduledOutput;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public int getShowType() {
        return showType;
    }

    public int getExecuteType() {
        return executeType;
    }

    public String getExecuteFormula() {
        return executeFormula;
    }

    public String getRepeatTime() {
        return repeatTime;
    }

    public String getRepeatTimes() {
        return repeatTimes;
    }

    public long getItriggerId() {
        return itriggerId;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    /**
     * Parses the stored JSON on every call, so the result is not cached. Bad JSON throws.
     */
    public Parameter[] getParameters() throws Exception {
        return TaskParameters.parse(taskParameters);
    }

    /**
     * 第一次用到时从库中读出; 没有输出设置时为默认的(只存.cpr)
     */
    public synchronized ScheduledOutput getScheduledOutput() {
        if (scheduledOutput == null) {
            try {
                // Opens a new DAO session for the lookup only when an output id is present.
                scheduledOutput = scheduledOupputId == null ? null
                        : (ScheduledOutput) ScheduleContext.createDAOSession().load(ScheduledOutput.class, scheduledOupputId.longValue());
            } catch (Exception e) {
                // A load failure is rethrown as IllegalStateException. Nothing is cached, so the
                // next call tries again.
                throw new IllegalStateException("cannot load the output of task " + name, e);
            }
            // Covers both a null id and an id with no matching row.
            if (scheduledOutput == null) {
                scheduledOutput = new ScheduledOutput();
            }
        }
        return scheduledOutput;
    }
}
