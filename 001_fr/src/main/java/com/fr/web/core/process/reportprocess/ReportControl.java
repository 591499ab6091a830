/*
 * Builds one report entry of a node from JSON, turning the operator string into a ProcessOperator
 * only when it is not blank.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

/**
 * 节点中的一张报表及其操作人: {reportPath, operator}, operator为ProcessOperator的写法
 */
public class ReportControl {
    private String reportPath;
    private ProcessOperator operator;

    public ReportControl(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public ReportControl(JSONObject jo) {
        // A missing key leaves reportPath null; a blank or missing operator leaves operator null.
        reportPath = jo.optString("reportPath", null);
        String op = jo.optString("operator", null);
        if (StringUtils.isNotBlank(op)) {
            operator = new ProcessOperator(op);
        }
    }

    public String getReportPath() {
        return reportPath;
    }

    /**
     * 没有设操作人时为null
     */
    public ProcessOperator getOperator() {
        return operator;
    }

    public boolean isUnderTakeBy(long userId) {
        // A report without operators is undertaken by nobody.
        return operator != null && operator.isUnderTakeBy(userId);
    }
}
