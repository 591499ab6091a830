/*
 * Describes an SAP sync task stored in FR_SCHEDULE_SAP_TASK. ScheduleManager reads its id, name
 * and trigger id to schedule it. Its transfer names and parameters are parsed on demand.
 * SAPSynManager compares the in-memory counts against repeatTimes to limit restarts. counts has no
 * column, so every task loaded from the table starts at 0.
 */
package com.fr.schedule.task;

import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.stable.StringUtils;

import java.sql.Types;

/**
 * SAP同步任务: 按触发器依次执行几个SAP传输
 */
public class SAPSynTask {

    /**
     * Maps the stored fields to columns. counts is not mapped.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(SAPSynTask.class,
            new Table("FR_SCHEDULE_SAP_TASK"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper(ScheduleConstants.ID, Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper(ScheduleConstants.NAME, Types.VARCHAR, new ColumnSize(50), false),
                    new CommonFieldColumnMapper("transfer", Types.VARCHAR, new ColumnSize(1024), true),
                    new CommonFieldColumnMapper(ScheduleConstants.TASK_PARAMETERS, Types.VARCHAR, new ColumnSize(4000), true),
                    new CommonFieldColumnMapper(ScheduleConstants.REPEAT_TIME, Types.VARCHAR, new ColumnSize(10), true),
                    new CommonFieldColumnMapper(ScheduleConstants.REPEAT_TIMES, Types.VARCHAR, new ColumnSize(10), true),
                    new CommonFieldColumnMapper(ScheduleConstants.ITRIGGER_ID, Types.BIGINT, new ColumnSize(8), false)
            },
            null,
            null);

    private long id = -1;
    private String name;
    // 逗号分隔的传输名
    private String transfer;
    private String taskParameters;
    // 失败后隔几分钟重新执行(SAPSynJob这样用)
    private String repeatTime;
    // 最多重新执行几次
    private String repeatTimes;
    /**
     * Id of the CronTaskTrigger row that ScheduleManager loads for this task.
     */
    private long itriggerId;
    /**
     * Restarts done so far. It is raised only by SAPSynManager.
     */
    private int counts;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 没有设置时为null
     */
    public String[] getTransferNames() {
        // Example: "a, b ,c" gives [a, b, c]. Whitespace around the commas is removed.
        return StringUtils.isBlank(transfer) ? null : transfer.split("\\s*,\\s*");
    }

    /**
     * 参数写错时抛出IllegalArgumentException
     */
    public Parameter[] getParametersToArray() {
        // Parsing is delegated to TaskParameters. A blank value gives an empty array, not an
        // exception.
        try {
            return TaskParameters.parse(taskParameters);
        } catch (Exception e) {
            throw new IllegalArgumentException("task " + name + ": bad parameters " + taskParameters, e);
        }
    }

    public String getRepeatTime() {
        // A blank value reads as "0".
        return StringUtils.isBlank(repeatTime) ? "0" : repeatTime;
    }

    /**
     * Returned raw, possibly null or untrimmed. SAPSynManager trims and parses it.
     */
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
}
