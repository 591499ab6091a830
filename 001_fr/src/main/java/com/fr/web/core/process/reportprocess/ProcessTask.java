/*
 * Stores a report-process task and turns it into one or more saved ProcessTaskImpl instances.
 * TABLE_MAPPER ties the fields to FR_REPORT_PROCESS_TASK. parseJSON fills fields from client JSON,
 * and createJSONObject / createDetailedJSONObject turn them back into JSON, adding creator name,
 * department and the linked process. issue() walks the linked process's nodes to find the stage to
 * issue at. issueTask then saves each instance, registers it with ProcessManager and calls
 * onIssue. After startup, onResume re-applies the stored issue control until makeIssueOver sets
 * the flag, and clear deletes the task together with its instances.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务信息的保存
 * 存放如下信息：任务名，任务所属流程ID，任务创建者，任务创建时间，下达与催办规则等
 */
public class ProcessTask implements ProcessElement {
    /**
     * These keys serve as JSON keys in parseJSON and createDetailedJSONObject and also as mapped
     * field names in TABLE_MAPPER, so renaming one changes both the wire format and the column
     * mapping.
     */
    public static final String PARENT_ID = "parentId";
    public static final String PROCESS_ID = "processId";
    public static final String ISSUE_CONTROL = "issueControl";
    public static final String DEADLINEDATE = "deadLineDate";
    public static final String DEADLINETYPE = "deadLineType";
    public static final String REMIND_CONTROL = "remindControl";
    public static final String ISSUE_OVER = "issueOver";

    /**
     * Stays -1 until setId assigns a value; makeIssueOver, getAllTaskImpl and clear all pass this
     * value straight to their DAO calls.
     */
    private long id = -1;
    private String name;
    private long processId;
    private long parentId = -1;//为-1则是根任务，否则是某一个任务的子任务
    private long creatorId;
    /**
     * Defaults to the moment of construction, so tasks built from JSON or the long constructor
     * already carry a creation time; setCreateTime replaces it when a stored row is loaded.
     */
    private Date createTime = new Date();
    /**
     * Holds JSON text that onResume parses into an IssueControl; when it is null, resuming does
     * nothing.
     */
    private String issueControl;
    /**
     * Starts at 0 when it is not set; createDetailedJSONObject leaves it out only when it equals
     * -1.
     */
    private int deadLineDate;
    private String deadLineType;
    private String remindControl;
    private boolean issueOver;//是否下达完全部任务

    /**
     * Maps each field to a column, with id as the sole primary key; the column sizes limit name to
     * 50 characters, issueControl to 1024, remindControl to 255 and deadLineType to one CHAR.
     */
    public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessTask.class,
            new Table("FR_REPORT_PROCESS_TASK"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
                    new CommonFieldColumnMapper(PROCESS_ID, Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("creatorId", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper(ISSUE_CONTROL, Types.VARCHAR, new ColumnSize(1024), true),
                    new CommonFieldColumnMapper(DEADLINEDATE, Types.INTEGER, new ColumnSize(4), true),
                    new CommonFieldColumnMapper(DEADLINETYPE, Types.CHAR, new ColumnSize(1), true),
                    new CommonFieldColumnMapper(REMIND_CONTROL, Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), false),
                    new CommonFieldColumnMapper(ISSUE_OVER, Types.BOOLEAN, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(PARENT_ID, Types.BIGINT, new ColumnSize(8), true)
            },
            new String[][]{new String[]{"id"}},
            null);

    public ProcessTask() {
    }

    /**
     * The id stays -1, issueOver stays false and createTime is the construction time; the caller
     * supplies everything else.
     */
    public ProcessTask(String name, long creatorId, long processId, long parentId, String issueControl, int deadLineDate,
                       String deadLineType, String remindControl) {
        this.name = name;
        this.creatorId = creatorId;
        this.processId = processId;
        this.parentId = parentId;
        this.issueControl = issueControl;
        this.deadLineDate = deadLineDate;
        this.deadLineType = deadLineType;
        this.remindControl = remindControl;
    }

    /**
     * Copies only the keys that are present, so id, parentId, creatorId and issueOver keep their
     * defaults unless set afterwards.
     */
    public ProcessTask(JSONObject jo) {
        this.parseJSON(jo);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getIssueControl() {// 下达规则
        return issueControl;
    }

    public void setIssueControl(String issueControl) {
        this.issueControl = issueControl;
    }

    public String getRemindControl() {// 催办要求
        return remindControl;
    }

    public void setRemindControl(String remindControl) {
        this.remindControl = remindControl;
    }

    /**
     * 设置是否全部下达
     *
     * @param isOver 是否全部下达
     */
    public void setIssueOver(boolean isOver) {
        this.issueOver = isOver;
    }

    public void setCreateTime(Date ct) {
        this.createTime = ct;
    }

    /**
     * 创建时间
     *
     * @return 创建时间
     */
    public Date getCreateTime() {
        return this.createTime;
    }

    /**
     * @return 该任务是否已经下达完成
     */
    public boolean isIssueOver() {
        return issueOver;
    }

    /**
     * 获取DeadLineDate的值
     *
     * @return int值
     */
    public int getDeadLineDate() {
        return deadLineDate;
    }

    /**
     * 设置DeadLineDate
     *
     * @param deadLineDate 截止期限
     */
    public void setDeadLineDate(int deadLineDate) {
        this.deadLineDate = deadLineDate;
    }

    /**
     * 获取截止日期类型
     *
     * @return Dead Line Type的类型
     */
    public String getDeadLineType() {
        return deadLineType;
    }

    /**
     * 设置截止日期类型
     *
     * @param deadLineType 截止日期类型
     */
    public void setDeadLineType(String deadLineType) {
        this.deadLineType = deadLineType;
    }


    public JSONObject createJSONObject() throws JSONException {
        // Produces the summary form. The creator id is turned into a name and a department through
        // ProcessUtils, and createTime is formatted to the second. Parent, process and control
        // fields are not included.
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        jo.put("creatorId", creatorId);
        jo.put("creatorName", ProcessUtils.getUserName(creatorId));
        jo.put("department", ProcessUtils.getUserDepartmentName(creatorId));
        jo.put("createTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", createTime));
        return jo;
    }

    /**
     * 创建详细的JSONobject
     *
     * @return：创建成功的JSON对象
     */
    public JSONObject createDetailedJSONObject() throws Exception {
        // Adds the control fields to the summary; issueControl and remindControl are put even when
        // null.
        JSONObject jo = this.createJSONObject();
        jo.put(ISSUE_CONTROL, issueControl);
        jo.put(REMIND_CONTROL, remindControl);

        if (deadLineDate != -1) {
            jo.put(DEADLINEDATE, deadLineDate);
        }

        if (deadLineType != null) {
            jo.put(DEADLINETYPE, deadLineType);
        }

        //如果存在关联流程的话
        try {
            // Any failure in the process lookup, or a missing process, only leaves out the
            // "process" key, so the detailed object is still returned.
            ReportProcess rp = ReportProcessDAO.getInstance().findByID(processId);
            if (rp != null) {
                jo.put("process", rp.createJSONObject());
            }
        } catch (Exception e) {

        }

        return jo;
    }


    /**
     * 解析JSON对象
     *
     * @param jo:json
     */
    public void parseJSON(JSONObject jo) {
        //如果包含name，则赋值
        if (jo.has("name")) {
            // Keys that are absent leave their field unchanged, which lets the same method apply a
            // partial update to an existing task.
            this.name = jo.optString("name");
        }

        if (jo.has(PROCESS_ID)) {
            this.processId = jo.optInt(PROCESS_ID);
        }

        if (jo.has(ISSUE_CONTROL)) {
            this.issueControl = jo.optString(ISSUE_CONTROL);
        }

        if (jo.has(DEADLINEDATE)) {
            this.deadLineDate = jo.optInt(DEADLINEDATE);
        }

        if (jo.has(DEADLINETYPE)) {
            this.deadLineType = jo.optString(DEADLINETYPE);
        }

        if (jo.has(REMIND_CONTROL)) {
            this.remindControl = jo.optString(REMIND_CONTROL);
        }
    }

    /*
     * 将任务下达出去，并保存每个下达的processTaskImpl.
     */
    public void issue() throws Exception {
		/*
		 在第一个出现多个呈报，或者单个呈报有多个操作人的阶段下达任务：
		 该阶段不需要全部完成时分散下达，每个操作人各一个任务；
		 否则统一下达一个任务，并记录各操作人的完成情况
		 caseValue为0表示分散下达，为2表示统一下达
		 */
        int caseValue = 0;

        ProcessNode pn;

        // The node ids come from the process's dash-separated nodesId string, read in stage order.
        ReportProcess rp = ReportProcessDAO.getInstance().findByID(processId);

        String[] nodes = rp.getNodesArr();

        //下达所在的阶段，-1表示没有找到
        int phase = -1;
        // operatorCounts ends up holding the operator count of each report at the chosen stage.
        // When no stage qualifies, phase stays -1 and operatorCounts is not used for issuing.
        int[] operatorCounts = new int[0];
        // Collects completion state as report path to an object of operator id to NOT_COMPLETE; it
        // is used only for a unified issue.
        JSONObject jo = new JSONObject();
        JSONArray ja;
        for (int i = 0; i < nodes.length; i++) {
            pn = ProcessNodeDAO.getInstance().findByID(Long.parseLong(nodes[i]));
            String rc = pn.getReportControl();

            // The node's report control is a JSON array in which each element is the string form
            // of one ReportControl.
            ja = new JSONArray(rc);
            ReportControl rcontrol;
            ProcessOperator po;

            int length = ja.length();
            // A stage with several reports is chosen whatever its operator counts are, and
            // completion state is recorded for every report. For example, two reports with 3 and 1
            // operators at a stage that does not need all to complete give caseValue 0 and four
            // separate instances.
            if (length > 1) {

                operatorCounts = new int[length];
                for (int j = 0; j < length; j++) {
                    rcontrol = new ReportControl(ja.getString(j));
                    po = rcontrol.getOperator();
                    // A report without an operator keeps count 0, so a dispersed issue creates no
                    // instance for it.
                    if (po != null) {
                        operatorCounts[j] = po.getOperatorCount();
                        putCompleteState(jo, rcontrol, po);
                    }
                }

                caseValue = pn.isNeedAllComplete() ? 2 : 0;
                phase = i;
                break;
            } else {
                //有且仅有一个
                if (length == 1) {
                    rcontrol = new ReportControl(ja.getString(0));
                    po = rcontrol.getOperator();
                    if (po != null) {
                        //操作人数大于一时在该阶段下达
                        int operatorCount = po.getOperatorCount();
                        operatorCounts = new int[]{operatorCount};

                        // A single report with exactly one operator does not qualify, so the loop
                        // goes on to the next stage.
                        if (operatorCount > 1) {
                            caseValue = pn.isNeedAllComplete() ? 2 : 0;
                            // Completion state is recorded only when the stage needs every
                            // operator to finish, because only a unified issue reads it.
                            if (caseValue == 2) {
                                putCompleteState(jo, rcontrol, po);
                            }
                            phase = i;
                            break;
                        }
                    }
                }
            }
        }

        // The issue is dispersed only when a stage was found and caseValue is 0. Otherwise one
        // unified instance is created, including when no stage qualified, in which case phase is
        // -1 and jo is empty.
        issueTask(caseValue == 0 && phase >= 0, operatorCounts, phase, jo);
    }

    /**
     * 进行任务的下达
     *
     * @param isIssue 是否分散下达
     * @param operatorCountss 各呈报的操作人数
     * @param i 所在阶段
     * @param jo 完成情况
     * @throws Exception
     */
    private void issueTask(boolean isIssue, int[] operatorCountss, int i, JSONObject jo) throws Exception {
        if (isIssue) {
            // Creates one instance per report j and operator k; counts {2, 1} give the pairs
            // (0,0), (0,1) and (1,0).
            for (int j = 0; j < operatorCountss.length; j++) {
                for (int k = 0; k < operatorCountss[j]; k++) {
                    issueTask(new ProcessTaskImpl(this, i, j, k, false));
                }
            }
        } else {
            // The unified instance uses -1 for the report and operator indices, and it receives
            // the per-operator completion map before it is saved.
            ProcessTaskImpl pti = new ProcessTaskImpl(this, i, -1, -1, true);
            pti.initCompleteState(jo);//初始化完成情况信息
            issueTask(pti);
        }
    }

    /**
     * 进行任务的下达与保存
     *
     * @param pti 要下达的任务
     * @throws Exception
     */
    private void issueTask(ProcessTaskImpl pti) throws Exception {
        // A negative id means nothing was saved, so the instance is neither registered nor
        // notified. The id is set first because addTask and onIssue run against the saved
        // instance.
        long id = ProcessTaskImplDAO.getInstance().save(pti);
        if (id >= 0) {
            pti.setId(id);
            ProcessManager.addTask(pti);
            pti.onIssue();
        }
    }

    /*
     * 设置完成情况的记录，每个操作人初始为未完成
     */
    private void putCompleteState(JSONObject jo, ReportControl rcontrol, ProcessOperator po) throws Exception {
        // Merges into any existing entry for the same report path, so controls that share a path
        // combine their operators; an operator id that appears again is reset to NOT_COMPLETE.
        if (rcontrol == null) {
            return;
        }

        JSONObject completejo = new JSONObject();
        if (jo.has(rcontrol.getReportPath())) {
            completejo = jo.getJSONObject(rcontrol.getReportPath());
        }
        String[] ids = po.getIds();
        for (int i = 0; i < ids.length; i++) {
            completejo.put(ids[i], ProcessTaskImpl.NOT_COMPLETE);
        }
        jo.put(rcontrol.getReportPath(), completejo);
    }

    /**
     * 在系统启动之后的恢复操作，按下达规则继续下达
     */
    public void onResume() {
        //如果已经下达完了
        if (issueOver) {
            return;
        }

        //否则，判断数据库中存放的IssueControl是否为空
        if (issueControl == null) {
            return;
        }

        try {
            // The stored issueControl text is turned into an IssueControl, which then decides how
            // to continue issuing this task; parse or issue errors are only logged.
            JSONObject jo = new JSONObject(issueControl);
            IssueControl ic = new IssueControl(jo);
            ic.issueTask(this);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 将任务标记为已完全下达
     */
    public void makeIssueOver() {
        // The flag is set in memory before the scheduler is cleared, so it stays true even if the
        // database update below fails and is only logged.
        this.issueOver = true;

        //清除掉定时系统中的这个任务
        ProcessManager.clearIssue(this.id);

        try {
            ProcessTaskDAO.getInstance().updateIssueOver(this.id, true);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 得到该任务的全部任务
     *
     * @return 该任务下达的全部ProcessTaskImpl，出错时为空列表
     */
    public List<ProcessTaskImpl> getAllTaskImpl() {
        try {
            // Instances are matched on their taskId column; any DAO error returns an empty list,
            // which callers cannot tell apart from having no instances.
            return ProcessTaskImplDAO.getInstance().listByFieldValue("taskId", Long.valueOf(this.id));
        } catch (Exception e) {
            return new ArrayList<ProcessTaskImpl>();
        }
    }

    public void clear() {
        // The task row is deleted first, then each instance clears itself; an exception at any
        // point stops the remaining instances and is only logged.
        try {
            ProcessTaskDAO.getInstance().deleteByID(this.id);
            for (ProcessTaskImpl pti : getAllTaskImpl()) {
                pti.clear();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return null;
    }

}
