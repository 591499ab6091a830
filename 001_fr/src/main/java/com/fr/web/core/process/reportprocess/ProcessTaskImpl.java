/*
 * Tracks one assignee-specific run of a reporting task as it moves through the nodes of a report
 * process, and is stored as a row through TABLE_MAPPER. The current node index, the JSON route of
 * visited nodes and the per-operator completion JSON decide who may act. taskPass, taskReport and
 * taskBack move the task and save it. fireNodeChange then records the route, drops stashed data
 * and re-arms the reminder timer. Task and process objects are loaded lazily by id, and timers,
 * toasts, notes and child tasks are updated as side effects of these transitions.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.A.H;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.web.Browser;
import com.fr.web.core.A.tB;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.core.process.reportprocess.dao.StashDataDAO;
import com.fr.web.core.utils.ExportUtils;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.io.exporter.WriteHTMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Persistent run of a task through a process. Most workflow methods read process and task through
 * initReportProcess and initProcessTask, so an instance loaded only with ids still works.
 */
public class ProcessTaskImpl {
    /**
     * Key names for this object's fields. SON_TAG_ID and TASK_ID share the same text "taskId", but
     * SON_TAG_ID is used only inside child-task entries.
     */
    public static final String TASK_ID = "taskId";
    public static final String PROCESS_ID = "processId";
    public static final String CURRENT_NODE_IDX = "currentNodeIdx";
    public static final String MULTI_OPERATOR_IDX = "multiOperatorIdx";
    public static final String REPORT_OFFSET = "reportOffset";
    public static final String OPERATOR_OFFSET = "operatorOffset";
    public static final String NEED_ALL_COMPLETE = "needAllComplete";
    public static final String COMPLETE_STATE = "completeState";
    public static final String STATE = "state";
    public static final String STATE_NAME = "stateName";
    public static final String SENDER_ID = "senderId";
    public static final String SENDER = "sender";
    public static final String SEND_TIME = "sendTime";
    public static final String CREATE_TIME = "createTime";
    public static final String NOTE = "note";
    public static final String NODE_ROUTE = "nodeRoute";
    public static final String SON_TASK_IDS = "sonTaskId";
    public static final String PARENT_ID = "parentId";
    public static final String SON_TAG_NODE_IDX = "nodeIdx";
    public static final String SON_TAG_USER_ID = "userId";
    public static final String SON_TAG_ID = "taskId";
    public static final String ALERTED = "alerted";
    public static final String DEADLINE = "deadLine";
    /**
     * Flag values stored per operator inside completeState, where 1 marks a finished operator and
     * 0 an unfinished one. They are static but not final.
     */
    public static int COMPLETE = 1;
    public static int NOT_COMPLETE = 0;
    /**
     * Stays -1 until the DAO assigns a key; DAO updates such as updateNote and updateNodeRoute are
     * keyed by this value.
     */
    private long id = -1;
    private String name;
    /**
     * The task id and the process id are the persisted links; task and process are rebuilt from
     * them on demand.
     */
    private long taskId = -1;
    private ProcessTask task;
    private long processId = -1;
    private ReportProcess process;
    /**
     * Index into the process node list and into getNodesArr; the constructor starts it at 0, and
     * moves change it by exactly one step.
     */
    private int currentNodeIdx = -1;
    /**
     * The single node index treated as a multi-operator node; isOnMultiNode compares against it,
     * so with -1 no node is multi-operator.
     */
    private int multiOperatorIdx = -1;
    /**
     * JSON object of node key to an object of operator key to COMPLETE or NOT_COMPLETE. The empty
     * default "{}" has no keys, so checkAllComplete returns true for it.
     */
    private String completeState = "{}";
    /**
     * On the multi-operator node, true means every listed operator must finish before the task
     * advances. False means one operator at a time, picked by reportOffset and operatorOffset.
     */
    private boolean needAllComplete = true;
    /**
     * Index of the report control on the multi-operator node used when operators work one at a
     * time; it also feeds getBackTarget.
     */
    private int reportOffset = -1;
    /**
     * Passed with the operator string to ProcessOperator to pick the single operator who acts in
     * one-at-a-time mode.
     */
    private int operatorOffset = -1;
    /**
     * Workflow state code. 4 means closed (see isClosed), taskBack writes 3, taskPass moves with
     * 2, and dealTaskOverTime writes 5.
     */
    private int state = -1;
    //上一流程用户信息
    private long senderId = -1;
    //发送时间
    private Date sendTime = new Date();
    //创建时间
    private Date createTime = new Date();
    /**
     * JSON array text of note objects with nodeIdx, user, message and time, built by addNote; null
     * until the first note.
     */
    private String note;
    //父流程
    private long parentId = -1;
    //子流程
    private String sonTaskId;
    //到期提醒timer
    private Timer alertTimer = null;
    //超时timer
    private Timer overTimer = null;
    //路由表：依次经过的节点索引
    private String nodeRoute;
    //是否已提醒了
    private boolean alerted = false;
    //截止日期
    private Date deadLine;
    /**
     * Maps the persisted fields to FR_PROCESS_TASK_IMPL with id as the primary key. name, task,
     * process and both timers are not mapped, so after a load they are null and rebuilt lazily.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessTaskImpl.class,
            new Table("FR_PROCESS_TASK_IMPL"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", -5, new ColumnSize(8)), new CommonFieldColumnMapper("taskId", -5, new ColumnSize(8), false), new CommonFieldColumnMapper("processId", -5, new ColumnSize(8), false), new CommonFieldColumnMapper("multiOperatorIdx", -6, new ColumnSize(1), false), new CommonFieldColumnMapper("reportOffset", -6, new ColumnSize(1), false), new CommonFieldColumnMapper("operatorOffset", -6, new ColumnSize(1), false), new CommonFieldColumnMapper("needAllComplete", 16, new ColumnSize(1), false), new CommonFieldColumnMapper("currentNodeIdx", -6, new ColumnSize(1), false), new CommonFieldColumnMapper("createTime", 93, new ColumnSize(10), false), new CommonFieldColumnMapper("note", 12, new ColumnSize(10240), true), new CommonFieldColumnMapper("state", -6, new ColumnSize(1), false), new CommonFieldColumnMapper("sonTaskId", 12, new ColumnSize(255), true), new CommonFieldColumnMapper("sendTime", 93, new ColumnSize(10), false), new CommonFieldColumnMapper("senderId", -5, new ColumnSize(8), false), new CommonFieldColumnMapper("completeState", 12, new ColumnSize(1024), false), new CommonFieldColumnMapper("parentId", -5, new ColumnSize(8), true), new CommonFieldColumnMapper("nodeRoute", 12, new ColumnSize(50), true), new CommonFieldColumnMapper("alerted", 16, new ColumnSize(1), false), new CommonFieldColumnMapper("deadLine", 93, new ColumnSize(10), true)}, new String[][]{{"id"}}, null);

    /**
     * Used when a row is loaded. The fields are filled from the table, and task and process are
     * fetched later by id.
     */
    public ProcessTaskImpl() {
    }

    /**
     * Builds a new run at node 0 for the given task. The sender starts as the task creator, and
     * the deadline is computed from the moment of construction.
     */
    public ProcessTaskImpl(ProcessTask task, int multiOperatorIdx, int reportOffset, int operatorOffset, boolean needAllComplete) {
        this.task = task;
        taskId = task.getId();
        processId = task.getProcessId();
        parentId = task.getParentId();
        // Must be set before getDefaultState, which indexes the node list with it.
        currentNodeIdx = 0;
        // The route starts as [0], so fireNodeChange can compare later indexes with its last
        // element.
        nodeRoute = initNodeRoute();
        this.multiOperatorIdx = multiOperatorIdx;
        this.reportOffset = reportOffset;
        this.operatorOffset = operatorOffset;
        this.needAllComplete = needAllComplete;
        // Loads process lazily through initReportProcess. A node id in getNodesArr that is not a
        // number throws out of the constructor, because that parse sits outside getDefaultState's
        // try.
        state = getDefaultState();
        senderId = task.getCreatorId();
        //计算截止日期
        deadLine = getDeadLineDate(task.getDeadLineDate(), task.getDeadLineType());
        // process is normally already loaded by getDefaultState; this reassigns it from the DAO,
        // and a failure is only logged.
        try {
            process = ReportProcessDAO.getInstance().findByID(task.getProcessId());
        } catch (Exception ex) {
            FRContext.getLogger().error("error on init processTaskImpl");
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getProcessId() {
        return processId;
    }

    public ProcessTask getTask() {
        return task;
    }

    public void setTask(ProcessTask task) {
        this.task = task;
    }

    public int getCurrentNodeIdx() {
        return currentNodeIdx;
    }

    public void setCurrentNodeIdx(int currentNodeIdx) {
        this.currentNodeIdx = currentNodeIdx;
    }

    public int getReportOffset() {
        return reportOffset;
    }

    public void setOperatorOffset(int operatorOffset) {
        this.operatorOffset = operatorOffset;
    }

    public int getOperatorOffset() {
        return operatorOffset;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Loads the process first, so it works on objects restored from the table; no range check is
     * made on nodeIdx here.
     */
    public ProcessNode getNode(int nodeIdx) {
        initReportProcess();
        return process.getNode(nodeIdx);
    }

    public ProcessNode getCurrentNode() {
        return getNode(currentNodeIdx);
    }

    public String getNodeRoute() {
        return nodeRoute;
    }

    /**
     * Position of the last route entry: for route [0,1,2] it returns 2. Unparsable route text
     * gives 0.
     */
    public int getCurrentRouteIdx() {
        try {
            return new JSONArray(nodeRoute).length() - 1;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Largest node index in the route, the furthest node ever reached: [0,1,2,1] gives 2. A parse
     * failure gives 0.
     */
    public int getMaxRoutePoint() {
        try {
            int max = 0;
            JSONArray array = new JSONArray(nodeRoute);
            for (int i = 0; i < array.length(); i++) {
                if (array.getInt(i) > max) {
                    max = array.getInt(i);
                }
            }
            return max;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns the text "[0]", the route of a fresh run.
     */
    private String initNodeRoute() {
        JSONArray array = new JSONArray();
        array.put(0);
        return array.toString();
    }

    /**
     * Replaces the whole completion map; the caller provides the node-to-operator JSON structure
     * that the other methods iterate.
     */
    public void initCompleteState(JSONObject jsonObj) {
        completeState = jsonObj.toString();
    }

    /**
     * Sets every operator under every node to NOT_COMPLETE and keeps the keys. Null state is left
     * as is, and a parse error leaves the old text unchanged.
     */
    public void resetCompleteState() {
        if (completeState == null) {
            return;
        }
        // Each node value must be a JSON object; a non-object value throws and the reset is
        // dropped silently.
        try {
            JSONObject jsonObj = new JSONObject(completeState);
            Iterator nodeKeys = jsonObj.keys();
            Iterator operatorKeys;
            JSONObject operatorJSONObj;
            String operatorKey;
            while (nodeKeys.hasNext()) {
                operatorJSONObj = jsonObj.getJSONObject(Utils.objectToString(nodeKeys.next()));
                operatorKeys = operatorJSONObj.keys();
                while (operatorKeys.hasNext()) {
                    operatorKey = Utils.objectToString(operatorKeys.next());
                    operatorJSONObj.put(operatorKey, NOT_COMPLETE);
                }
            }
            // Written back only after the whole map is reset, so a partial failure never stores
            // half-reset text.
            completeState = jsonObj.toString();
        } catch (Exception e) {
        }
    }

    /**
     * True only if no operator anywhere is NOT_COMPLETE. Unparsable text or a non-integer flag
     * returns false, so advancing is blocked rather than forced.
     */
    public boolean checkAllComplete() {
        try {
            JSONObject jsonObj = new JSONObject(completeState);
            Iterator nodeKeys = jsonObj.keys();
            Iterator operatorKeys;
            JSONObject operatorJSONObj;
            String operatorKey;
            while (nodeKeys.hasNext()) {
                operatorJSONObj = jsonObj.getJSONObject(Utils.objectToString(nodeKeys.next()));
                operatorKeys = operatorJSONObj.keys();
                while (operatorKeys.hasNext()) {
                    operatorKey = Utils.objectToString(operatorKeys.next());
                    // Any single pending operator ends the scan; {"n":{"a":1,"b":0}} returns false
                    // because of "b".
                    if (operatorJSONObj.getInt(operatorKey) == NOT_COMPLETE) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Caches the task name on first use. When the task cannot be loaded, task stays null and this
     * call throws.
     */
    public String getName() {
        if (name == null) {
            initProcessTask();
            name = task.getName();
        }
        return name;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSender() {
        return ProcessUtils.getUserName(senderId);
    }

    public String getSender(boolean withID) {
        return ProcessUtils.getUserName(senderId, withID);
    }

    /**
     * Returns an FArray of names when several senders apply, or a single name otherwise.
     */
    public Object getAllSender(boolean withID) {
        return getAllSender(false, withID);
    }

    /**
     * String form of the sender list: several names joined with a trailing space, or one name.
     */
    public String getAllSenderStr(boolean withID) {
        return Utils.objectToString(getAllSender(true, withID));
    }

    /**
     * Lists all users of the previous node when it required everyone to finish, since then each of
     * them effectively sent the task. Otherwise it returns the single senderId recorded by
     * updateSendInfo.
     */
    public Object getAllSender(boolean shouldToStr, boolean withID) {
        if (currentNodeIdx > 0) {
            initReportProcess();
            ProcessNode lastNode = process.getNode(currentNodeIdx - 1);
            long[] allRelatedIds = lastNode.getAllRelatedUsers();
            // Both conditions are needed. At node 0 there is no previous node, and with one
            // related user the single-sender path gives the same person.
            if (lastNode.isNeedAllComplete() && allRelatedIds.length > 1) {
                FArray senderList = new FArray();
                String senderStr = "";
                String senderName;
                for (long senderId : allRelatedIds) {
                    senderName = ProcessUtils.getUserName(senderId, withID);
                    senderList.simpleAdd(senderName);
                    senderStr += senderName + " ";
                }
                // With users 7 and 9, the string is "name7 name9 " (trailing space), while the
                // FArray holds the two names.
                return shouldToStr ? senderStr : senderList;
            }
        }
        // Covers node 0, a previous node without needAllComplete, and a previous node with one or
        // no related users.
        return getSender(withID);
    }

    public long getCreatorId() {
        initProcessTask();
        return task.getCreatorId();
    }

    public Date getDeadLine() {
        return deadLine;
    }

    public String getStateName() {
        return ProcessManager.getTaskStateName(state);
    }

    /**
     * Derives the state code from the authority of the node at currentNodeIdx, found by the node
     * id stored in the process node list. A failed node lookup gives -1.
     */
    private int getDefaultState() {
        initReportProcess();
        // The node list holds ids as text, so this is parsed outside the try and a bad entry
        // throws to the caller.
        long nodeId = Long.parseLong(process.getNodesArr()[currentNodeIdx]);
        try {
            ProcessNode node = ProcessNodeDAO.getInstance().findByID(nodeId);
            return ProcessManager.getStateByAuthority(node.getAuthority());
        } catch (Exception e) {
        }
        return -1;
    }

    public JSONObject createJSONObject() throws JSONException {
        return createJSONObject(-1);
    }

    /**
     * Builds the summary JSON for task lists. Any failure is logged and the partly filled object
     * is returned instead of throwing, except a JSONException from the caller-facing signature.
     */
    public JSONObject createJSONObject(long userID) throws JSONException {
        JSONObject jo = new JSONObject();
        try {
            initProcessTask();
            long creatorId = task.getCreatorId();
            jo.put("name", task.getName());
            jo.put("creatorId", creatorId);
            jo.put("creatorName", ProcessUtils.getUserName(creatorId));
            if (deadLine != null) {
                jo.put("deadLine", DateUtils.getDate2Str("yyyy-MM-dd HH:mm", deadLine));
            }
            initReportProcess();
            ProcessNode node = process.getNode(currentNodeIdx);
            // A closed task reports a fixed authority string instead of the node's own.
            jo.put("authority", isClosed() ? "0000000000" : node.getAuthority());
            //写入userID时，说明这是填报员请求的json
            if (userID != -1) {
                // Only requests made for a specific user get the report control and that user's
                // report path.
                String reportControl = node.getReportControl();
                jo.put("reportControl", node.getReportControl());
                //找到当前用户的report
                JSONArray controlArr = new JSONArray(reportControl);
                for (int i = 0; i < controlArr.length(); i++) {
                    JSONObject controlJO = controlArr.getJSONObject(i);
                    // Takes the first control whose operator covers the user, so a user in several
                    // controls gets the earliest report path.
                    ProcessOperator currentOp = new ProcessOperator(controlJO.optString("operator"));
                    if (currentOp.isUnderTakeBy(userID)) {
                        jo.put("reportPath", controlJO.optString("reportPath"));
                        break;
                    }
                }
            }
            // Fields from here on are written only if nothing above threw, so a failed node lookup
            // leaves them out.
            jo.put("needOfflineReport", node.isNeedOfflineReport());
            jo.put("id", id);
            jo.put("state", state);
            jo.put("stateName", getStateName());
            // Sender names always include ids here, through getAllSenderStr(true).
            jo.put("sender", getAllSenderStr(true));
            jo.put("sendTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm", sendTime));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return jo;
    }

    /**
     * Adds route, notes and the full process to the summary. Unlike createJSONObject, parse
     * failures here are thrown to the caller.
     */
    public JSONObject createDetailedJSONObject() throws Exception {
        JSONObject jo = createJSONObject();
        jo.put("currentNodeIdx", currentNodeIdx);
        jo.put("nodeRoute", new JSONArray(nodeRoute));
        JSONArray noteArr = new JSONArray();
        // An empty or null note becomes an empty array, so clients always get an array.
        if (note != null && note.length() > 0) {
            noteArr = new JSONArray(note);
        }
        jo.put("note", noteArr);
        initReportProcess();
        jo.put("process", process.createDetailedJSONObject());
        return jo;
    }

    /**
     * Returns the authority string of the current node, not a user; callers treat it as the
     * current operation type.
     */
    public String getCurrentOperator() {
        initReportProcess();
        return process.getNode(currentNodeIdx).getAuthority();
    }

    /**
     * The authority name also depends on whether the node needs an offline report.
     */
    public String getCurrentOperatorName() {
        initReportProcess();
        ProcessNode node = process.getNode(currentNodeIdx);
        return ProcessManager.getTaskAuthorityName(node.getAuthority(), node.isNeedOfflineReport());
    }

    /**
     * True when any operator returned by getCurrentUnderTaker covers the user. On the
     * multi-operator node with needAllComplete, only operators still pending count.
     */
    public boolean isUnderTakeBy(long userID) {
        ProcessOperator[] currentUnderTaker = getCurrentUnderTaker();
        for (int i = 0; i < currentUnderTaker.length; i++) {
            if (currentUnderTaker[i].isUnderTakeBy(userID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers whether the user already handled this run. That is only possible when the run is
     * closed or the user is not a current undertaker, and then every node up to the furthest
     * reached is scanned.
     */
    public boolean isCompletedBy(long userID) throws Exception {
        // An open task that the user currently holds is never counted as completed by that user.
        if (isClosed() || !isUnderTakeBy(userID)) {
            initReportProcess();
            int nodeCount = currentNodeIdx;
            // The furthest node in the route, which may lie ahead of currentNodeIdx after a back
            // step.
            int maxPoint = getMaxRoutePoint();
            // If a back step left the task behind a node it reached earlier, the scan extends to
            // that node; e.g. currentNodeIdx 1 with route [0,1,2,1] gives maxPoint 2 and scans
            // nodes 0 to 2.
            if (maxPoint > currentNodeIdx) {
                nodeCount = maxPoint;
            }
            // The loop is inclusive, so it also visits the node at nodeCount, the furthest node
            // reached.
            for (int i = 0; i <= nodeCount; i++) {
                ProcessNode node = process.getNode(i);
                String reportControl = node.getReportControl();
                JSONArray controlArr = new JSONArray(reportControl);
                // The multi-operator node uses the completion map or the indexed operator; other
                // nodes only check the first report control.
                if (isOnMultiNode(i)) {
                    if (needAllComplete) {
                        JSONObject stateJSON = new JSONObject(completeState);
                        // In needAllComplete mode, the user counts as done if any operator key
                        // they belong to is flagged COMPLETE.
                        if (isReportCompletedByUser(userID, stateJSON.keys(), stateJSON)) {
                            return true;
                        }
                    } else {
                        //多人逐一填报：按当前填报员索引判断
                        ReportControl control = new ReportControl(controlArr.getString(0));
                        // In one-at-a-time mode, only the operator picked by operatorOffset is
                        // checked, using the first report control.
                        ProcessOperator currentOperator = new ProcessOperator(control.getOperator().toString(), operatorOffset);
                        if (currentOperator.isUnderTakeBy(userID)) {
                            return true;
                        }
                    }
                } else {
                    // Plain nodes only consider the first report control.
                    ReportControl control = new ReportControl(controlArr.getString(0));
                    if (control.getOperator().isUnderTakeBy(userID)) {
                        return true;
                    }
                }
            }
            // No node up to nodeCount had this user as an operator.
            return false;
        } else {
            return false;
        }
    }

    /**
     * True if the user is an operator on any node of the process, whether current or not.
     */
    public boolean isRelatedWith(long userID) {
        return ArrayUtils.contains(getAllRelatedUsers(), userID);
    }

    /**
     * Walks node keys and returns true once the user appears in any operator key whose flag is not
     * NOT_COMPLETE. Flags are read as strings and parsed, so non-numeric flags throw.
     */
    private boolean isReportCompletedByUser(long userID, Iterator nodeKeys, JSONObject stateJSON) throws JSONException {
        JSONObject controlJO;
        Iterator operatorKeys;
        String operatorKey;
        while (nodeKeys.hasNext()) {
            controlJO = stateJSON.getJSONObject(Utils.objectToString(nodeKeys.next()));
            operatorKeys = controlJO.keys();
            while (operatorKeys.hasNext()) {
                operatorKey = Utils.objectToString(operatorKeys.next());
                // Pending operators are skipped; only completed ones count as the user's work.
                if (Integer.parseInt(controlJO.getString(operatorKey)) == NOT_COMPLETE) {
                    continue;
                }
                // An operator key can cover several user ids, so membership is tested on the
                // expanded list.
                long[] userIds = ProcessOperator.getAllUserId(operatorKey);
                if (ArrayUtils.contains(userIds, userID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Expands every current operator to user ids and removes duplicates, so a user in two
     * operators appears once. Returns an empty array when nobody is current.
     */
    public long[] getCurrentUnderTakerIds() {
        ProcessOperator[] currentUnderTaker = getCurrentUnderTaker();
        long[] userIds = new long[0];
        //解析Operator
        for (int i = 0; i < currentUnderTaker.length; i++) {
            //id
            userIds = ArrayUtils.addAll(userIds, currentUnderTaker[i].getAllUserId());
        }
        //去重
        userIds = ProcessUtils.unique(userIds);
        // Callers such as checkValidBeforeOperate and the offline and alert senders treat this as
        // the list of people who may act now.
        return userIds;
    }

    /**
     * Union of the user ids of every node's full operator list, with duplicates removed. A node
     * that fails is logged and skipped, not fatal.
     */
    public long[] getAllRelatedUsers() {
        initReportProcess();
        ProcessOperator[] allOperators = new ProcessOperator[0];
        int nodeCount = process.getNodeCount();
        for (int i = 0; i < nodeCount; i++) {
            try {
                // needAll=true asks for every operator of the node, ignoring completion state and
                // offsets.
                ProcessOperator[] operators = getNodeUnderTaker(i, true);
                allOperators = (ProcessOperator[]) ArrayUtils.addAll(allOperators, operators);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
        long[] userIds = new long[0];
        for (int i = 0; i < allOperators.length; i++) {
            // Null entries from a node's operator list are skipped.
            if (allOperators[i] != null) {
                userIds = ArrayUtils.addAll(userIds, allOperators[i].getAllUserId());
            }
        }
        // Unique ids, used by isRelatedWith and to filter remind recipients.
        return ProcessUtils.unique(userIds);
    }

    /**
     * Any failure while resolving the current node yields an empty array, so permission checks
     * fail closed.
     */
    public ProcessOperator[] getCurrentUnderTaker() {
        try {
            return getNodeUnderTaker(currentNodeIdx);
        } catch (Exception e) {
            return new ProcessOperator[0];
        }
    }

    public ProcessOperator[] getNodeUnderTaker(int nodeIdx) throws Exception {
        return getNodeUnderTaker(nodeIdx, false);
    }

    /**
     * Resolves who acts on a node. needAll returns every operator; the multi-operator node returns
     * pending operators or the indexed one; other nodes return the first control's operator. An
     * out-of-range index or a missing process gives an empty array.
     */
    public ProcessOperator[] getNodeUnderTaker(int nodeIdx, boolean needAll) throws Exception {
        initReportProcess();
        // initReportProcess logs load failures instead of throwing, so the null process is checked
        // here.
        if (process == null) {
            return new ProcessOperator[0];
        }
        // Guards both ends, so getCurrentUnderTaker after a back step from node 0 still returns
        // empty.
        if (nodeIdx >= 0 && nodeIdx < process.getNodeCount()) {
            ProcessNode node = process.getNode(nodeIdx);
            //所有填报员
            String reportControl = node.getReportControl();
            JSONArray controlArr = new JSONArray(reportControl);
            if (controlArr.length() == 0) {
                return new ProcessOperator[0];
            }
            // needAll is checked after the empty-control test, so a node without controls returns
            // empty even when needAll is set.
            if (needAll) {
                return node.getAllProcessOperator();
            }
            //多填报流程中，根据情况更改操作人
            if (isOnMultiNode(nodeIdx)) {
                //多人且同时填报：找到所有没填的人
                if (needAllComplete) {
                    // Pending operators are rebuilt from completeState, not from the node's
                    // controls, so finished operators drop out.
                    JSONObject stateJSON = new JSONObject(completeState);
                    // One ProcessOperator is built per node key that still has pending operators.
                    List<ProcessOperator> procOpList = makeOperatorList(stateJSON, stateJSON.keys());
                    return procOpList.toArray(new ProcessOperator[procOpList.size()]);
                }
                //多人且逐一填报：指定report
                else {
                    // reportOffset selects the control; an offset past the end makes getString
                    // throw to the caller.
                    String reportControlStr = controlArr.getString(reportOffset);
                    ReportControl control = new ReportControl(reportControlStr);
                    ProcessOperator operator = control.getOperator();
                    //更新指定填报员的索引
                    ProcessOperator multiOp = new ProcessOperator(operator.toString(), operatorOffset);
                    return new ProcessOperator[]{multiOp};
                }
            }
            //单人填报：正常操作人流程
            else {
                // Non-multi nodes only ever use the first report control.
                String reportControlStr = controlArr.getString(0);
                ReportControl control = new ReportControl(reportControlStr);
                return new ProcessOperator[]{control.getOperator()};
            }
        }
        return new ProcessOperator[0];
    }

    /**
     * Turns each node entry of the completion map into one operator string of its pending keys.
     * The type of the first pending key goes in front: keys k1 and k2 pending with type t give
     * "t-k1-k2".
     */
    private List<ProcessOperator> makeOperatorList(JSONObject stateJSON, Iterator nodeKeys) throws Exception {
        List<ProcessOperator> procOpList = new ArrayList<ProcessOperator>();
        JSONObject controlJO;
        Iterator operatorKeys;
        String operatorKey;
        while (nodeKeys.hasNext()) {
            controlJO = stateJSON.getJSONObject(Utils.objectToString(nodeKeys.next()));
            operatorKeys = controlJO.keys();
            // The type is taken from the first pending key only, so all keys under one node are
            // assumed to share it.
            int charType = -1;
            String operatorStr = "";
            while (operatorKeys.hasNext()) {
                operatorKey = Utils.objectToString(operatorKeys.next());
                // Flags are stored as numbers but read through getString and parsed, so both 0 and
                // "0" match.
                if (Integer.parseInt(controlJO.getString(operatorKey)) == NOT_COMPLETE) {
                    // Only the first pending key sets the type.
                    if (charType < 0) {
                        charType = ProcessOperator.getOperatorType(operatorKey);
                    }
                    operatorStr += operatorKey + "-";
                }
            }
            //去除operatorStr最后一个分隔符-
            if (operatorStr.endsWith("-")) {
                // Drops the separator left after the last key: "k1-k2-" becomes "k1-k2".
                operatorStr = operatorStr.substring(0, operatorStr.length() - 1);
            }
            //开始处理
            if (charType >= 0 && operatorStr.length() > 0) {
                // A node whose operators are all complete has an empty string and a negative type,
                // and adds nothing.
                operatorStr = charType + "-" + operatorStr;
                procOpList.add(new ProcessOperator(operatorStr));
            }
        }
        return procOpList;
    }

    /**
     * Picks the report path for a user on the current node. With several controls it uses the
     * first one covering the user, otherwise the first control. An empty list or a parse failure
     * gives null.
     */
    public String getUserReportPath(long userId) {
        ProcessNode node = getCurrentNode();
        try {
            JSONArray controlArr = new JSONArray(node.getReportControl());
            //当前流程没有填报路径
            if (controlArr.length() == 0) {
                return null;
            }
            //找到自己的填报路径
            if (controlArr.length() > 1) {
                // The first matching control wins when a user is under several.
                for (int i = 0; i < controlArr.length(); i++) {
                    ReportControl control = new ReportControl(controlArr.getString(i));
                    if (control.isUnderTakeBy(userId)) {
                        return control.getReportPath();
                    }
                }
            }
            //either 没有找到自己的填报路径，或没有需要逐一填报的流程，默认为第一个报表
            ReportControl control = new ReportControl(controlArr.getString(0));
            // Also the fallback when no control matched the user.
            return control.getReportPath();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Exports the user's report as an offline HTML package into out, using the task name as the
     * download file name. A failure is recorded through ProcessManager.error and not rethrown, so
     * out may stay empty.
     */
    public void makeOfflineReportData(HttpServletRequest req, HttpServletResponse res, long userId, ByteArrayOutputStream out) {
        String reportPath = getUserReportPath(userId);
        try {
            // The exporter can read the task run id from this request attribute.
            req.setAttribute("__processtaskid__", id);
            String filename = getName();
            // Sets the response up for a zip download; this writes headers on res even when the
            // bytes go to out.
            ExportUtils.setZipContext(res, Browser.resolve(req).getEncodedFileName4Download(filename), true);
            // A null report path from getUserReportPath is passed on unchanged.
            new WriteHTMLExporter().export(out, req, reportPath, id, userId);
            ProcessManager.log(userId, this, Inter.getLocText("RP_Send_Offline_Report"));
        } catch (Exception e) {
            // Uses task directly, so a run whose task was never loaded throws a
            // NullPointerException from this handler.
            ProcessManager.error(userId, ProcessManager.getProcessName(task.getProcessId()), ProcessManager.getTaskName(getTaskId()), "Failed to send offline Report");
        }
    }

    /**
     * Sends the offline report to each current undertaker when the current node asks for one. A
     * missing request or response skips the send.
     */
    public void checkAndSendOfflineEmail(HttpServletRequest req, HttpServletResponse res) {
        if (req == null || res == null) {
            return;
        }
        // getCurrentNode throws when the process cannot be loaded, because getNode dereferences
        // it.
        if (!getCurrentNode().isNeedOfflineReport()) {
            return;
        }
        // Ids are already de-duplicated, so each user gets at most one mail.
        long[] userIds = getCurrentUnderTakerIds();
        for (long userId : userIds) {
            sendOfflineEmail(req, res, userId);
        }
    }

    /**
     * Builds the report in memory, writes it as <task name>.zip under the web report path, mails
     * it to the user if they have an address, then deletes the file. Every failure is swallowed.
     */
    private void sendOfflineEmail(HttpServletRequest req, HttpServletResponse res, long userId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        makeOfflineReportData(req, res, userId, out);
        byte[] bytes = out.toByteArray();
        String name = getName();
        String subject = getName();
        try {
            // Name and subject are both the task name.
            String webReportPath = FRContext.getCurrentEnv().getWebReportPath();
            // The task name forms the file name, so it is resolved against the web report folder
            // before writing.
            File file = new File(webReportPath + "/" + name + ".zip");
            // The export is only written when the resolved path stays under the web report folder;
            // otherwise the send is aborted through the catch.
            if (!isInsideFolder(new File(webReportPath + "/"), file)) {
                throw new Exception("invalid file name");
            }
            // A failure in write or flush skips close and the delete below, because the catch sits
            // outside.
            OutputStream fileOut = new FileOutputStream(file);
            fileOut.write(bytes);
            fileOut.flush();
            fileOut.close();
            // flag stays true only for a valid user with a non-null email address.
            boolean flag = true;
            String emailAddress = null;
            // Invalid users are not sent anything, but the file is still deleted.
            if (ProcessUtils.invalidUser(userId)) {
                flag = false;
            } else {
                emailAddress = ProcessUtils.getUserEmail(userId);
                //email为空
                if (emailAddress == null) {
                    flag = false;
                }
            }
            // Attachment mail: the subject is used twice, as subject and body.
            if (flag) {
                ConfigManager.getInstance().getEmailManager().send(emailAddress, null, null, subject, subject, file);
            }
            //完成后删除
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and links. A separator is appended to the
     * folder so that "/web/reportsX/a.zip" does not count as inside "/web/reports".
     */
    private static boolean isInsideFolder(File folder, File file) throws java.io.IOException {
        String folderPath = folder.getCanonicalPath();
        // Without this, a sibling folder whose name starts with the folder's name would pass the
        // prefix test.
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        // Canonical paths can throw IOException, which the caller handles.
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Allowed only for the node now open, for a current undertaker, and when that node needs
     * offline reports.
     */
    public boolean isValidOfflineOperator(long userID, int idx) {
        return idx == currentNodeIdx && isUnderTakeBy(userID) && getCurrentNode().isNeedOfflineReport();
    }

    /**
     * Stamps the note with the current time in yyyy-MM-dd HH:mm:ss.
     */
    public boolean addNote(int idx, String user, String note) {
        return addNote(idx, user, note, DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", new Date()));
    }

    /**
     * Appends one note object to the JSON array in note and persists only that column. Returns the
     * DAO result, or false on a parse or store failure.
     */
    public boolean addNote(int idx, String user, String note, String timeStr) {
        try {
            //note存储的是json：<nodeIdx, user, message, time>
            JSONArray noteArr = this.note == null ? new JSONArray() : new JSONArray(this.note);
            // idx is stored as given, not checked against currentNodeIdx.
            JSONObject jo = new JSONObject();
            jo.put("nodeIdx", idx);
            jo.put("user", user);
            jo.put("message", note);
            jo.put("time", timeStr);
            noteArr.put(jo);
            String noteStr = noteArr.toString();
            setNote(noteStr);
            // The field is updated before the DAO call, so a failed store leaves memory and table
            // out of step.
            return ProcessTaskImplDAO.getInstance().updateNote(id, noteStr);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Describes who would receive the task if sent back: a map from report path to operator JSON
     * array for the node before the current one.
     */
    public JSONObject getBackTarget() throws Exception {
        initReportProcess();
        // At node 0 this is -1, and getNode receives it unchecked.
        int backIdx = currentNodeIdx - 1;
        ProcessNode node = process.getNode(backIdx);
        String reportControl = node.getReportControl();
        JSONArray controlArr = new JSONArray(reportControl);
        JSONObject allJO = new JSONObject();
        // A previous node without report controls gives an empty object.
        if (controlArr.length() == 0) {
            return allJO;
        }
        // The mode checks use the previous node's index, so they only apply when that node is the
        // multi-operator one.
        if (isOnMultiNode(backIdx)) {
            //多人且同时填报：所有report
            if (needAllComplete) {
                // Every report on the node is a target, keyed by its path; two controls with one
                // path keep only the later one.
                for (int i = 0; i < controlArr.length(); i++) {
                    ReportControl control = new ReportControl(controlArr.getJSONObject(i));
                    allJO.put(control.getReportPath(), control.getOperator().toJSONArray());
                }
            }
            //多人且逐一填报：指定report
            else {
                // One-at-a-time mode targets only the report and operator selected by the offsets.
                ReportControl control = new ReportControl(controlArr.getJSONObject(reportOffset));
                // The operatorOffset narrows the operator to the one currently in turn.
                ProcessOperator operator = new ProcessOperator(control.getOperator().toString(), operatorOffset);
                allJO.put(control.getReportPath(), operator.toJSONArray());
            }
        }
        //单人填报
        else {
            // Single-operator nodes target the first control.
            String reportControlStr = controlArr.getString(0);
            ReportControl control = new ReportControl(reportControlStr);
            allJO.put(control.getReportPath(), control.getOperator().toJSONArray());
        }
        return allJO;
    }

    /**
     * 打回
     */
    public void taskBack(long userId, String sessionID, String backCompleteState) throws Exception {
        // Steps back one node with no lower bound check. The caller that goes back becomes the
        // sender, and sendTime resets for reminder timing.
        setCurrentNodeIdx(currentNodeIdx - 1);
        updateSendInfo(userId);
        //参考的是被打回的那个人完成的state
        if (backCompleteState == null) {
            resetCompleteState();
        } else {
            // Only operators named in backCompleteState are reset; the others keep their flags. A
            // null value resets every flag.
            JSONObject jsonObj = new JSONObject(completeState);
            JSONObject backState = new JSONObject(backCompleteState);
            // backCompleteState maps a node key to an array of objects whose "value" field is an
            // operator key.
            Iterator nodeKeys = backState.keys();
            String nodeKey;
            JSONObject nodeJO;
            JSONArray nodeJA;
            JSONObject operJO;
            String operKey;
            while (nodeKeys.hasNext()) {
                nodeKey = Utils.objectToString(nodeKeys.next());
                // Node keys absent from the current map are ignored, so no new entries are
                // created.
                if (!jsonObj.has(nodeKey)) {
                    continue;
                }
                nodeJO = jsonObj.getJSONObject(nodeKey);
                nodeJA = backState.getJSONArray(nodeKey);
                //更新
                for (int i = 0; i < nodeJA.length(); i++) {
                    operJO = nodeJA.getJSONObject(i);
                    // A missing "value" gives an empty key, which matches nothing and is skipped.
                    operKey = operJO.optString("value");
                    if (nodeJO.has(operKey)) {
                        nodeJO.put(operKey, NOT_COMPLETE);
                    }
                }
            }
            // Written back only after all listed operators are reset.
            completeState = jsonObj.toString();
        }
        // 3 is the state code written for a task that was sent back.
        setState(3);
        // Saved before fireNodeChange, which appends the route and updates it separately.
        ProcessTaskImplDAO.getInstance().saveOrUpdate(this);
        // Records the new node in the route, clears the stash for this user and session, and
        // restarts the reminder timer.
        fireNodeChange(userId, sessionID);
    }

    /**
     * Marks progress for senderId and moves to the next node when allowed. On the needAllComplete
     * multi-operator node it advances only after the last operator finishes. Then the run is saved
     * and fireNodeChange runs.
     */
    public void taskForward(long senderId, String sessionID, int nextState) throws Exception {
        // Other nodes, and one-at-a-time multi nodes, advance on every call.
        if (needAllComplete && isOnMultiNode(currentNodeIdx)) {
            //更新：当前操作人填报完毕
            JSONObject stateJSON = new JSONObject(completeState);
            // All operator keys the sender belongs to are marked at once.
            List<String> operList = ProcessManager.getUserOps(senderId);
            // The completion entry is looked up by the sessionID text; a null or unknown session
            // marks nobody and the task does not advance on this call.
            if (sessionID != null && stateJSON.has(sessionID)) {
                JSONObject controlJO = stateJSON.getJSONObject(sessionID);
                for (String operator : operList) {
                    if (controlJO.has(operator)) {
                        controlJO.put(operator, COMPLETE);
                    }
                }
            }
            // Stored even when no flag changed, before the completeness check reads it back.
            completeState = stateJSON.toString();
            //当前填报员是否全部完成，如果是，则流程向下填报
            if (checkAllComplete()) {
                // Reached only when checkAllComplete sees no NOT_COMPLETE flag left.
                checkLastAndToNext(senderId, nextState);
            }
        } else {
            // Moves on without touching completeState.
            checkLastAndToNext(senderId, nextState);
        }
        // Saved before fireNodeChange, which reads isClosed and currentNodeIdx from the stored
        // result.
        ProcessTaskImplDAO.getInstance().saveOrUpdate(this);
        //必须states保存之后做
        fireNodeChange(senderId, sessionID);
    }

    //update状态和发送者
    private void checkLastAndToNext(long senderId, int nextState) throws Exception {
        // Records the sender and time for reminder timing, then either closes on the last node or
        // steps one node ahead. nextState -1 means the state comes from the new node's authority.
        updateSendInfo(senderId);
        // On the last node the task closes with the validity check skipped, since callers such as
        // taskPass already checked.
        if (isLastNode()) {
            taskClose(senderId, false);
        } else {
            // The local copy shadows the field; the field changes only through setCurrentNodeIdx.
            int currentNodeIdx = getCurrentNodeIdx();
            setCurrentNodeIdx(currentNodeIdx + 1);
            // taskPass gives 2 and taskReport gives -1, so only reports take the node's default
            // state.
            if (nextState != -1) {
                setState(nextState);
            } else {
                setState(getDefaultState());
            }
        }
    }

    //更新发送人和发送时间（用于计算到期、在线提醒）
    private void updateSendInfo(long senderId) {
        // sendTime is the base of the alert delay in startAlertSchedule.
        this.senderId = senderId;
        this.sendTime = new Date();
    }

    /**
     * Public close always checks the user first through checkValidBeforeMove, without a node
     * index.
     */
    public void taskClose(long userId) throws Exception {
        taskClose(userId, true);
    }

    /**
     * Closes the run: optional check, sender update, state 4, save, then toast and timer cleanup
     * in fireTaskClose.
     */
    private void taskClose(long userId, boolean bCheckValid) throws Exception {
        // false only from checkLastAndToNext, whose callers already ran the check.
        if (bCheckValid) {
            checkValidBeforeMove(userId);
        }
        // The closing user becomes the sender and the close time becomes sendTime.
        updateSendInfo(userId);
        // 4 is the closed state that isClosed tests.
        setState(4);
        // Saved before fireTaskClose, so toasts are cleared only after the closed state is stored.
        ProcessTaskImplDAO.getInstance().saveOrUpdate(this);
        // fireNodeChange is not called here, so the route gets no entry from a direct close.
        fireTaskClose();
    }

    /**
     * Records that userId distributed a child task from the current node, by appending {nodeIdx,
     * userId, taskId} to the sonTaskId JSON array. Only current undertakers may do this.
     */
    public void taskDistribute(long userId, long sonTaskId) throws Exception {
        //所有者和当前用户正确
        checkValidBeforeOperate(userId);
        // A null field starts a new array; existing text must parse as a JSON array or the call
        // throws.
        JSONArray sonTasks;
        if (this.sonTaskId == null) {
            sonTasks = new JSONArray();
        } else {
            sonTasks = new JSONArray(this.sonTaskId);
        }
        // sonTaskComplete later matches these entries by node index and user before checking the
        // child.
        JSONObject sonJo = new JSONObject();
        sonJo.put(SON_TAG_NODE_IDX, currentNodeIdx);
        sonJo.put(SON_TAG_USER_ID, userId);
        sonJo.put(SON_TAG_ID, sonTaskId);
        sonTasks.put(sonJo);
        this.sonTaskId = sonTasks.toString();
        // Only the child-task column is updated, not the whole row.
        ProcessTaskImplDAO.getInstance().updateSonTask(id, this.sonTaskId);
    }

    /**
     * Saves a snapshot of the user's current input for each report of the session's workbook. Each
     * snapshot holds cell values, inserted rows, deleted rows and an extra value from the sheet,
     * stored under user, run and book path.
     */
    public void taskStash(long currentUserId, String sessionID) throws Exception {
        checkValidBeforeOperate(currentUserId);
        //报表数据
        JSONArray reportsArr = new JSONArray();
        // The session must exist and hold a writable workbook, since both casts and the calls here
        // are unchecked.
        ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        WriteWorkBook book = (WriteWorkBook) sessionInfor.getWorkBook2Show();
        // Reports are read by index from 0 to the session's report count.
        int reportCount = sessionInfor.getReportCount();
        for (int i = 0; i < reportCount; i++) {
            JSONObject jo = new JSONObject();
            JSONArray irsArr = new JSONArray();
            JSONArray drsArr = new JSONArray();
            WriteECReport wReport = book.getWriteReport(i);
            //获取单元格
            JSONObject cvsJO = new JSONObject();
            // The write report is also a calculable sheet; getSE supplies the value stored as
            // "rs".
            CalculatableResWorkSheet wNodeReport = (CalculatableResWorkSheet) wReport;
            H reportSE = wNodeReport.getSE();
            Iterator it = wReport.cellIterator();
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                //仅考虑输入单元格，提高效率
                if (!(ce instanceof BCE_WRITE)) {
                    continue;
                }
                // Only input cells reach here, so the snapshot excludes computed cells.
                BCE_WRITE inputCe = (BCE_WRITE) ce;
                //数据
                cvsJO.put(ColumnRow.valueOf(ce.getColumn(), ce.getRow()).toString(), ce.getValue());
                //如果是新的一行、或当前行不存在，再记录(考虑效率避免遍历all)
                if (irsArr.length() > 0 && ce.getRow() <= irsArr.getInt(irsArr.length() - 1)) {
                    // Row bookkeeping runs only for a row past the last inserted row recorded, so
                    // a row already listed as inserted is not added again by its later cells.
                    continue;
                }
                //记录新加入行、和删除的行
                if (inputCe.isNewInsert()) {
                    // Inserted and deleted rows are recorded separately; a cell can add its row to
                    // both lists.
                    irsArr.put(ce.getRow());
                }
                //删除行
                if (inputCe.isDel()) {
                    drsArr.put(ce.getRow());
                }
            }
            // cvs maps a cell name such as "B3" to its value, and irs and drs hold row indexes.
            jo.put("cvs", cvsJO);
            jo.put("irs", irsArr);
            jo.put("drs", drsArr);
            // Extra per-report data from the sheet, kept with the cell values.
            jo.put("rs", reportSE.Y().Î());
            reportsArr.put(jo);
        }
        // Stored per user, run and book path; fireNodeChange later deletes it by user, run and
        // session.
        StashDataDAO.getInstance().saveOrUpdate(currentUserId, id, sessionInfor.getBookPath(), reportsArr.toString());
    }

    /**
     * Moves the task on with state 2 after checking that idx is the current node and the user may
     * act.
     */
    public void taskPass(long userId, String sessionID, int idx) throws Exception {
        checkValidBeforeMove(userId, idx);
        taskForward(userId, sessionID, 2);
    }

    /**
     * Moves the task on and lets the next node's authority decide its state.
     */
    public void taskReport(long userId, String sessionID, int idx) throws Exception {
        checkValidBeforeMove(userId, idx);
        taskForward(userId, sessionID, -1);
    }

    /**
     * Only a current undertaker may distribute or stash. An empty undertaker list rejects
     * everyone.
     */
    private void checkValidBeforeOperate(long userId) throws Exception {
        //所有者和当前用户正确
        if (!ArrayUtils.contains(getCurrentUnderTakerIds(), userId)) {
            // The message is a fixed text, not localized like those in checkValidBeforeMove.
            throw new Exception("no property");
        }
    }

    /**
     * -1 skips both node index checks.
     */
    public void checkValidBeforeMove(long userId) throws Exception {
        checkValidBeforeMove(userId, -1);
    }

    /**
     * Checks in order: idx not ahead of or behind the current node, user is a current undertaker,
     * and the user's child tasks on this node are done. The first failing check throws.
     */
    public void checkValidBeforeMove(long userId, int idx) throws Exception {
        //idx有效
        if (idx >= 0 && idx > currentNodeIdx) {
            // A node that has not been reached yet.
            throw new Exception("invalid node");
        }
        //idx未完成
        if (idx >= 0 && idx < currentNodeIdx) {
            throw new Exception("completed node");
        }
        //操作权限
        if (!isUnderTakeBy(userId)) {
            // Localized text, unlike the two index messages above.
            throw new Exception(Inter.getLocText("RP_NO_Privilege"));
        }
        //子任务全部完成
        if (!sonTaskComplete(userId)) {
            // Only the child tasks this user started from the current node count.
            throw new Exception(Inter.getLocText("RP_Son_Task_Not_Complete"));
        }
    }

    /**
     * True unless a child task distributed by this user from the current node is still being
     * issued or has a run that is not closed. Parse errors are logged and return true.
     */
    private boolean sonTaskComplete(long userId) {
        //没有子任务
        if (sonTaskId == null) {
            // A run that never distributed anything has nothing to wait for.
            return true;
        }
        // Entries from other nodes or other users are skipped.
        try {
            // The loop variable below shadows the field of the same name.
            JSONArray sonTasks = new JSONArray(sonTaskId);
            int i, nodeIdx;
            long sonTaskId;
            JSONObject sonJO;
            //出现在当前节点的子任务
            for (i = 0; i < sonTasks.length(); i++) {
                sonJO = sonTasks.getJSONObject(i);
                // Both node index and user must match. Child tasks distributed at an earlier node
                // do not block later nodes.
                if (sonJO.getInt(SON_TAG_NODE_IDX) != currentNodeIdx || sonJO.getInt(SON_TAG_USER_ID) != userId) {
                    continue;
                }
                sonTaskId = sonJO.getLong(SON_TAG_ID);
                //没有找到子任务，跳过
                ProcessTask sonTask = ProcessTaskDAO.getInstance().findByID(sonTaskId);
                // A child task that was deleted or not found does not block.
                if (sonTask == null) {
                    continue;
                }
                // A child that is still being issued blocks, even if its existing runs are closed.
                if (!sonTask.isIssueOver()) {
                    //任务还未发放完，所有任务不可执行
                    return false;
                }
                // Every run of the child must be closed; one open run blocks the parent.
                Iterator it = sonTask.getAllTaskImpl().iterator();
                while (it.hasNext()) {
                    ProcessTaskImpl impl = (ProcessTaskImpl) it.next();
                    //任务未完成，所有任务不可执行
                    if (!impl.isClosed()) {
                        return false;
                    }
                }
            }
            // All matching children finished, or none matched.
            return true;
        } catch (Exception e) {
            // Errors while reading the list let the move go ahead.
            FRContext.getLogger().error(e.getMessage());
        }
        //默认可执行
        return true;
    }

    /**
     * Runs after each move. It appends the new node to the route unless it equals the last entry,
     * removes the mover's stash for this session, and for open runs clears the alerted flag and
     * re-arms the reminder. Each part fails on its own without stopping the rest.
     */
    private void fireNodeChange(long userId, String sessionID) {
        //路由
        try {
            // The route is stored with its own DAO update, separate from saveOrUpdate.
            JSONArray routeArr = new JSONArray(nodeRoute);
            // Repeated calls at one node keep a single entry: [0,1] stays [0,1] at node 1, and
            // becomes [0,1,0] after going back.
            if (routeArr.length() > 0) {
                if (routeArr.getInt(routeArr.length() - 1) != currentNodeIdx) {
                    routeArr.put(currentNodeIdx);
                }
            } else {
                routeArr.put(currentNodeIdx);
            }
            // Written to the field only after the append succeeded.
            nodeRoute = routeArr.toString();
            ProcessTaskImplDAO.getInstance().updateNodeRoute(id, nodeRoute);
        } catch (Exception e) {
        }
        //更新：删除临时保存数据
        try {
            // Failures to delete the stash are ignored.
            StashDataDAO.getInstance().delete(userId, id, sessionID);
        } catch (Exception e) {
        }
        //定时任务
        if (isClosed()) {
            // Closed runs keep their flag and get no new reminder; fireTaskClose cancels the
            // timers.
            return;
        }
        // Cleared before startAlertSchedule, so an alert time already past for the new node still
        // fires once.
        updateAlerted(false);
        startAlertSchedule();
    }

    /**
     * Deletes every alert and remind toast that belongs to this run, then cancels both timers.
     */
    private void fireTaskClose() {
        //删除所有的Toast
        try {
            // Loads all alert toasts and filters them by run id here.
            List<AlertToast> alertList = (List<AlertToast>) AlertToastDAO.getInstance().findAll();
            for (AlertToast alert : alertList) {
                // A failed delete is logged and the loop continues with the next toast.
                if (alert.getTaskImplId() == id) {
                    try {
                        AlertToastDAO.getInstance().deleteByID(alert.getId());
                    } catch (Exception e) {
                        FRContext.getLogger().error("error on delete alert");
                    }
                }
            }
            // The same filter for remind toasts; a failure listing alerts skips this step too,
            // because both share the outer try.
            List<RemindToast> remindList = (List<RemindToast>) RemindToastDAO.getInstance().findAll();
            for (RemindToast remind : remindList) {
                if (remind.getTaskImplId() == id) {
                    try {
                        RemindToastDAO.getInstance().deleteByID(remind.getId());
                    } catch (Exception e) {
                        FRContext.getLogger().error("error on delete remind");
                    }
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on clear toast");
        }
        //清除定时
        if (overTimer != null) {
            // Cancels only the timer this instance holds; a timer started by another in-memory
            // copy of the run is not affected.
            overTimer.cancel();
        }
        if (alertTimer != null) {
            alertTimer.cancel();
        }
    }

    //开启超时的Timer
    public void startOverTimeSchedule() {
        // Schedules dealTaskOverTime at deadLine. A deadline already past triggers it at once, and
        // no deadline does nothing.
        try {
            //获取期限
            initProcessTask();
            // deadLine is null when the task had no deadline, -1 in getDeadLineDate.
            if (deadLine == null) {
                return;
            }
            // For a deadline already past, the state is set now instead of scheduling.
            if (deadLine.before(new Date())) {
                dealTaskOverTime();
                return;
            }
            // Each call creates a new Timer thread and keeps only the latest in overTimer.
            overTimer = new Timer();
            overTimer.schedule(new TimerTask() {
                public void run() {
                    //处理超时后，更新状态
                    dealTaskOverTime();
                }
            }, deadLine);
        } catch (Exception e) {
            FRContext.getLogger().error("error on overTimeSchedule");
        }
    }

    private void dealTaskOverTime() {
        try {
            //超时
            state = 5;
            // Writes only the state column, so other unsaved field changes are not stored by this.
            ProcessTaskImplDAO.getInstance().updateState(id, state);
        } catch (Exception e) {
        }
    }

    //到期前提醒
    private void dealTaskAlert(AlertControl alert) {
        // Notifies every current undertaker by email on a separate thread, by toast, or both,
        // depending on the alert settings. The run is then marked alerted so a restart does not
        // repeat it.
        try {
            // Only users who can act now are notified; on the needAllComplete multi node,
            // operators who already finished are left out.
            long[] userID = getCurrentUnderTakerIds();
            for (int i = 0; i < userID.length; i++) {
                long userId = userID[i];
                //邮件
                if (alert.isEmail() || alert.isAll()) {
                    //新线程异步发送邮件
                    final String to = ProcessUtils.getUserEmail(userId);
                    // Title is the task name, and the message is the localized head, the alert's
                    // time string and a localized request.
                    final String title = getName();
                    final String head = getName() + Inter.getLocText("RP_Have_Come_To_You_For");
                    final String message = head + alert.getTimeString() + "," + Inter.getLocText("RP_Deal_With_It_As_Soon_As_Possible");
                    // Each email gets its own thread, so a slow mail server does not delay the
                    // toasts or the alerted flag.
                    new Thread() {
                        public void run() {
                            try {
                                ConfigManager.getInstance().getEmailManager().send(to, title, message);
                            } catch (Exception ex) {
                                FRContext.getLogger().error("error on create alert email");
                            }
                        }
                    }.start();
                }
                // Toasts are stored before ProcessManager.checkAlert is told about the user.
                if (alert.isToast() || alert.isAll()) {
                    //浮窗提醒
                    AlertToast a = new AlertToast(id, userId, getName(), getUserReportPath(userId));
                    // The toast holds the user's report path on the current node, which may be
                    // null.
                    AlertToastDAO.getInstance().save(a);
                    ProcessManager.checkAlert(userId);
                }
            }
            // Reached only if every user was handled without an exception; an exception leaves
            // alerted unchanged, so the alert may fire again.
            updateAlerted(true);
        } catch (Exception e) {
            FRContext.getLogger().error("error on create alert");
        }
    }

    //开启定时提醒Timer
    public void startAlertSchedule() {
        // Re-arms the reminder for the current node. It fires alert.getTimeMil() after sendTime,
        // or at once if that moment has passed and no alert was sent yet.
        try {
            //节点
            initReportProcess();
            // The node is looked up by id through the DAO, not taken from the process's in-memory
            // node list.
            long nodeId = Long.parseLong(process.getNodesArr()[currentNodeIdx]);
            ProcessNode node = ProcessNodeDAO.getInstance().findByID(nodeId);
            // A null alert setting means the node has no reminder.
            String controlStr = node.getAlertControl();
            //停止原来的timer
            if (alertTimer != null) {
                // The old timer is cancelled before the null and validity checks, so moving to a
                // node without alerts also stops the previous reminder.
                alertTimer.cancel();
            }
            //没有alert或者是无效的
            if (controlStr == null) {
                // A node without alert settings leaves no timer running.
                return;
            }
            // The AlertControl instance is shared by the timer task and the immediate path.
            final AlertControl alert = new AlertControl(controlStr);
            if (!alert.isValid()) {
                return;
            }
            // Alert time is sendTime plus the configured delay: sent at 10:00 with a two-hour
            // delay gives 12:00.
            Calendar c = Calendar.getInstance();
            //控制时间
            c.setTimeInMillis(sendTime.getTime() + alert.getTimeMil());
            // final so the timer task can use it.
            final Date d = c.getTime();
            // A time equal to now counts as missed, not scheduled.
            if (!d.after(new Date())) {
                //丢失的alert，立即执行
                if (alerted) {
                    // Prevents a second alert when the reminder time has passed and an alert was
                    // already sent, for example after onResume.
                    return;
                }
                // A missed reminder is sent at once, for example at 13:00 for a 12:00 alert that
                // never fired.
                dealTaskAlert(alert);
                return;
            }
            //Create Timer
            alertTimer = new Timer();
            // Fires once at d on the timer's own thread.
            alertTimer.schedule(new TimerTask() {
                public void run() {
                    dealTaskAlert(alert);
                }
            }, d);
        } catch (Exception e) {
            FRContext.getLogger().error("error on alertSchedule");
        }
    }

    /**
     * Sends the task's remind settings to related users, by email and/or toast. A task without
     * remind settings does nothing, and errors are logged.
     */
    private void makeRemind() {
        String remindControl = task.getRemindControl();
        if (remindControl == null) {
            return;
        }
        try {
            RemindControl control = new RemindControl(remindControl);
            // Computed once and shared by both channels to filter recipients.
            long[] allRelatedUsers = getAllRelatedUsers();
            if (control.isUseEmail()) {
                makeEmailRemind(control, allRelatedUsers);
            }
            if (control.isUseToast()) {
                makeToastRemind(control, allRelatedUsers);
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on make remind");
        }
    }

    /**
     * Each entry of the email target list is either role or user ids made of digits and
     * underscores, which are expanded to users, or a literal email address.
     */
    private void makeEmailRemind(RemindControl control, long[] allRelatedUsers) throws Exception {
        EmailManager em = ConfigManager.getInstance().getEmailManager();
        // Title and body are the same for every recipient.
        JSONArray controlArr = new JSONArray(control.getEmail_to());
        String mailTitle = control.getEmail_title();
        String mailText = control.getEmail_context();
        for (int i = 0; i < controlArr.length(); i++) {
            String toStr = controlArr.getString(i);
            //角色id
            if (toStr.matches("[\\d_]+")) {
                // Each id is expanded to user ids, and a recipient must also be related to this
                // run.
                long[] allUser = ProcessOperator.getAllUserId(toStr);
                for (int j = 0; j < allUser.length; j++) {
                    // The membership test is against all users of all nodes of this run.
                    if (!ArrayUtils.contains(allRelatedUsers, allUser[j])) {
                        return;
                    }
                    // Sent synchronously, unlike the alert mails; a send exception ends the whole
                    // remind through the caller's catch.
                    em.send(ProcessUtils.getUserEmail(allUser[j]), mailTitle, mailText);
                }
            } else if (toStr.contains("@")) {
                //直接发给指定邮箱
                em.send(toStr, mailTitle, mailText);
            }
        }
    }

    /**
     * Stores one remind toast per listed user who is related to this run, then lets ProcessManager
     * check that user's reminders.
     */
    private void makeToastRemind(RemindControl control, long[] allRelatedUsers) throws Exception {
        //多处直接写到表中
        JSONArray toUser = new JSONArray(control.getToast_to());
        // Each entry must be a user id as text; a non-numeric entry throws out of the method.
        int len = toUser.length();
        for (int i = 0; i < len; i++) {
            // Parsed with Long.parseLong, so no role expansion happens here.
            long user = Long.parseLong(toUser.getString(i));
            //不是自己的业务，不处理
            if (!ArrayUtils.contains(allRelatedUsers, user)) {
                return;
            }
            // The toast carries the user's report path on the current node, possibly null.
            RemindToast remind = new RemindToast(id, user, control.getToast_context(), getUserReportPath(user));
            RemindToastDAO.getInstance().save(remind);
            ProcessManager.checkRemind(user);
        }
    }

    /**
     * Runs when the run is first issued: reminders, the offline report mail, then both timers.
     */
    public void onIssue() {
        makeRemind();
        // The request and response passed here come from tB; when either is null,
        // checkAndSendOfflineEmail does nothing.
        checkAndSendOfflineEmail(tB.V, tB.W);
        startAlertSchedule();
        startOverTimeSchedule();
    }

    /**
     * Only the timers are restarted; reminders and offline mails are not sent again, and the
     * alerted flag stops a repeat alert.
     */
    public void onResume() {
        startOverTimeSchedule();
        startAlertSchedule();
    }

    /**
     * Only state 4 counts as closed, so state 5 set by dealTaskOverTime leaves the run open.
     */
    public boolean isClosed() {
        return state == 4;
    }

    /**
     * Uses >=, so an index past the end also counts as last.
     */
    private boolean isLastNode() {
        initReportProcess();
        return currentNodeIdx >= process.getNodeCount() - 1;
    }

    /**
     * Loads the task once by taskId; a failure is logged and task stays null.
     */
    private void initProcessTask() {
        try {
            if (task == null) {
                task = ProcessTaskDAO.getInstance().findByID(taskId);
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on init task");
        }
    }

    /**
     * Loads the process once by processId; a failure leaves process null, which only
     * getNodeUnderTaker tests for.
     */
    private void initReportProcess() {
        try {
            if (process == null) {
                process = ReportProcessDAO.getInstance().findByID(processId);
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on init process");
        }
    }

    /**
     * Only the index stored in multiOperatorIdx is a multi-operator node.
     */
    private boolean isOnMultiNode(int idx) {
        return idx == multiOperatorIdx;
    }

    /**
     * Sets the flag in memory even when the DAO update fails, so the in-memory value decides until
     * reload.
     */
    private void updateAlerted(boolean alerted) {
        this.alerted = alerted;
        try {
            // Only the alerted column is written.
            ProcessTaskImplDAO.getInstance().updateAlerted(id, alerted);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * Returns the child tasks named in sonTaskId. Missing ones are skipped, and a parse error
     * returns those found so far.
     */
    public List<ProcessTask> getAllSonTask() {
        List<ProcessTask> sonTaskList = new ArrayList<ProcessTask>();
        if (sonTaskId == null) {
            return sonTaskList;
        }
        try {
            JSONObject sonJO;
            // Entries are read in distribution order, and the same child id listed twice is
            // returned twice.
            JSONArray sonTasks = new JSONArray(sonTaskId);
            for (int i = 0; i < sonTasks.length(); i++) {
                sonJO = sonTasks.getJSONObject(i);
                long sonId = sonJO.getLong(SON_TAG_ID);
                ProcessTask sonTask = ProcessTaskDAO.getInstance().findByID(sonId);
                // Deleted children are left out quietly.
                if (sonTask != null) {
                    sonTaskList.add(sonTask);
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return sonTaskList;
    }

    //彻底删除，包括子任务
    public void clear() {
        // Removed from the manager first, so it is dropped even if the row delete fails.
        ProcessManager.removeTask(id);
        try {
            ProcessTaskImplDAO.getInstance().deleteByID(id);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        // The row is already gone, but sonTaskId is still held in memory and read below.
        if (sonTaskId == null) {
            return;
        }
        // Each child task is cleared in turn, which removes the children's own data as well.
        List<ProcessTask> sonTaskList = getAllSonTask();
        for (ProcessTask task : sonTaskList) {
            task.clear();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return null;
    }

    //将格式转化为日期
    private Date getDeadLineDate(int deadline, String type) {
        // -1 means no deadline, which turns off the over-time timer.
        if (deadline == -1) {
            return null;
        }
        //创建当前时间
        Date d = new Date();
        // The deadline counts from now, not from the task's creation.
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // "d" adds days, "w" adds weeks as 7 days each (2 with "w" gives now plus 14 days), and
        // "m" adds calendar months.
        if (ComparatorUtils.equals(type, "d")) {
            c.add(Calendar.DAY_OF_MONTH, deadline);
        } else if (ComparatorUtils.equals(type, "w")) {
            c.add(Calendar.DAY_OF_MONTH, deadline * 7);
        } else if (ComparatorUtils.equals(type, "m")) {
            // Calendar.MONTH clamps the day: January 31 plus 1 month gives the end of February.
            c.add(Calendar.MONTH, deadline);
        }
        // An unknown type adds nothing, so the deadline becomes the current moment.
        return c.getTime();
    }
}
