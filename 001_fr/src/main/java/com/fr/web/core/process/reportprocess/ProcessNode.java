/*
 * A persistent node of a report process, mapped to FR_REPORT_PROCESS_NODE. reportControl is a JSON
 * array string, and ReportControl reads each entry to get a report path and its operator. The
 * operator, user-id and JSON getters re-derive their results from that string on every call;
 * nothing is cached. authority is the ten-flag string that ProcessManager interprets, and
 * alertControl is optional JSON text, null when the node has no alert.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;

import java.sql.Types;

/**
 * 流程的一个节点: 各报表及其操作人(reportControl, [{reportPath, operator}]),
 * 操作权限(authority, 10位标记, 见ProcessManager), 多人时是否需全部完成, 是否发离线填报, 到期提醒(alertControl)
 */
public class ProcessNode {
    /**
     * These names serve as column names and as JSON keys, so renaming one changes both the table
     * and the JSON.
     */
    public static final String REPORT_CONTROL = "reportControl";
    public static final String AUTHORITY = "authority";
    public static final String NEED_ALL_COMPLETE = "needAllComplete";
    public static final String NEED_OFFLINE_REPORT = "needOfflineReport";
    public static final String ALERT_CONTROL = "alertControl";

    /**
     * Both constructors leave the id at -1.
     */
    private long id = -1;
    private String name;
    /**
     * An empty array by default, so a new node has no reports and no operators.
     */
    private String reportControl = "[]";
    /**
     * All ten flags are off by default, so the node allows neither reporting nor approving.
     */
    private String authority = "0000000000";
    private boolean needAllComplete = true;
    private boolean needOfflineReport = false;
    private String alertControl;

    /**
     * The column sizes limit the values: name to 50, reportControl to 1024, authority to 10 and
     * alertControl to 255 characters. The last argument is true only for name and alertControl.
     */
    public final static ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessNode.class,
            new Table("FR_REPORT_PROCESS_NODE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), true),
                    new CommonFieldColumnMapper(REPORT_CONTROL, Types.VARCHAR, new ColumnSize(1024), false),
                    new CommonFieldColumnMapper(AUTHORITY, Types.VARCHAR, new ColumnSize(10), false),
                    new CommonFieldColumnMapper(NEED_ALL_COMPLETE, Types.BOOLEAN, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(NEED_OFFLINE_REPORT, Types.BOOLEAN, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(ALERT_CONTROL, Types.VARCHAR, new ColumnSize(255), true)
            },
            new String[][]{new String[]{"id"}},
            null);

    /**
     * Leaves every field at its default.
     */
    public ProcessNode() {
    }

    public ProcessNode(String name, String reportControl, String authority, boolean needAllComplete,
                       boolean needOfflineReport, String alertControl) {
        this.name = name;
        this.reportControl = reportControl;
        this.authority = authority;
        this.needAllComplete = needAllComplete;
        this.needOfflineReport = needOfflineReport;
        this.alertControl = alertControl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReportControl() {
        return reportControl;
    }

    public String getAuthority() {
        return authority;
    }

    public boolean isNeedAllComplete() {
        return needAllComplete;
    }

    public boolean isNeedOfflineReport() {
        return needOfflineReport;
    }

    /**
     * AlertControl的JSON, 没有时为null
     */
    public String getAlertControl() {
        return alertControl;
    }

    /**
     * 各报表的操作人, 没设操作人的报表不算
     */
    public ProcessOperator[] getAllProcessOperator() {
        // The array grows one element at a time through ArrayUtils.addAll and keeps the report
        // order.
        ProcessOperator[] operators = new ProcessOperator[0];
        try {
            JSONArray ja = new JSONArray(reportControl);
            for (int i = 0; i < ja.length(); i++) {
                // Entries whose ReportControl has no operator are skipped.
                ProcessOperator po = new ReportControl(ja.getJSONObject(i)).getOperator();
                if (po != null) {
                    operators = (ProcessOperator[]) ArrayUtils.addAll(operators, new ProcessOperator[]{po});
                }
            }
        } catch (Exception e) {
            // Bad JSON is logged, and the operators parsed before the error are returned; an
            // unparsable string gives an empty array.
            FRContext.getLogger().error(e.getMessage());
        }
        return operators;
    }

    public long[] getAllRelatedUsers() {
        long[] ids = new long[0];
        ProcessOperator[] operators = getAllProcessOperator();
        for (int i = 0; i < operators.length; i++) {
            ids = ArrayUtils.addAll(ids, operators[i].getAllUserId());
        }
        // A user reached through several operators appears once, in first-seen order.
        return ProcessUtils.unique(ids);
    }

    /**
     * 各报表的操作人, 每个为{value, text, type, reportPath}
     */
    public JSONArray getAllOperator() throws JSONException {
        JSONArray all = new JSONArray();
        // Unlike getAllProcessOperator, this method throws parse errors to the caller.
        JSONArray ja = new JSONArray(reportControl);
        for (int i = 0; i < ja.length(); i++) {
            ReportControl rc = new ReportControl(ja.getJSONObject(i));
            if (rc.getOperator() == null) {
                continue;
            }
            JSONArray ops = rc.getOperator().toJSONArray();
            for (int k = 0; k < ops.length(); k++) {
                JSONObject jo = ops.getJSONObject(k);
                // Each operator entry is tagged with its report's path, so an operator set on two
                // reports appears twice.
                jo.put("reportPath", rc.getReportPath());
                all.put(jo);
            }
        }
        return all;
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("name", name);
        // The array is embedded parsed rather than as the stored string, so invalid stored JSON
        // throws here.
        jo.put(REPORT_CONTROL, new JSONArray(reportControl));
        jo.put(AUTHORITY, authority);
        jo.put(NEED_ALL_COMPLETE, needAllComplete);
        jo.put(NEED_OFFLINE_REPORT, needOfflineReport);
        // The key is left out when no alert is set.
        if (alertControl != null) {
            jo.put(ALERT_CONTROL, new JSONObject(alertControl));
        }
        return jo;
    }
}
