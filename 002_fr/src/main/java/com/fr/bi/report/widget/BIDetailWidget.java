/*
 * Detail-table widget: besides the base fields it parses a target table key, a list of detail
 * dimensions, the view field names and an optional parent widget name, and it executes through
 * CubeDetailExecutor with the current page.
 */
package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.report.detail.CubeDetailExecutor;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.report.data.detailtarget.BIDetailDimension;
import com.fr.bi.report.data.detailtarget.BIDetailTarget;
import com.fr.bi.report.poly.BIPolyWidgetBlock;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.core.base.ReportContext;
import com.fr.report.report.TemplateReport;

import java.util.Map;

/**
 * 明细表: target_table 明细表的表({connection_name, schema_name, table_name}),
 * dimensions 各字段, view 显示的字段名, bind_target.name_of_widget 钻取它的汇总组件
 */
public class BIDetailWidget extends BIAbstractWidget {

    private BITableKey targetTable;
    private BIDetailTarget[] dimensions = new BIDetailTarget[0];
    private String[] views = new String[0];
    private String parentWidget;

    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        if (jo.has("target_table")) {
            JSONObject t = jo.getJSONObject("target_table");
            // Each of the four table-key parts falls back to null when missing.
            targetTable = new BITableKey(t.optString("connection_name", null), t.optString("schema_name", null), t.optString("table_name", null), t.optString("dbLink", null));
        }
        if (jo.has("dimensions")) {
            JSONArray ja = jo.getJSONArray("dimensions");
            dimensions = new BIDetailTarget[ja.length()];
            for (int i = 0; i < dimensions.length; i++) {
                // Every dimension entry is parsed as a BIDetailDimension with the same user id.
                BIDetailDimension d = new BIDetailDimension();
                d.parseJSON(ja.getJSONObject(i), userId);
                dimensions[i] = d;
            }
        }
        if (jo.has("view")) {
            JSONArray ja = jo.getJSONArray("view");
            views = new String[ja.length()];
            for (int i = 0; i < views.length; i++) {
                views[i] = ja.getString(i);
            }
        }
        // bind_target is read only when it is a JSON object with name_of_widget; any other shape
        // leaves parentWidget null.
        if (jo.has("bind_target") && jo.get("bind_target") instanceof JSONObject && jo.getJSONObject("bind_target").has("name_of_widget")) {
            parentWidget = jo.getJSONObject("bind_target").getString("name_of_widget");
        }
    }

    /**
     * The arrays are returned directly, so callers see and can change the widget's own arrays.
     */
    public BIDetailTarget[] getAllDimension() {
        return dimensions;
    }

    public BITableKey getTargetDimension() {
        return targetTable;
    }

    public String[] getViews() {
        return views;
    }

    public String getParentWidget() {
        return parentWidget;
    }

    public ReportContext createExecuter(TemplateReport report, BIPolyWidgetBlock block, Map parameters, String sessionID) {
        // The executer also gets this widget and the page, read at the moment the executer is
        // created.
        return new CubeDetailExecutor(report, this, sessionID, block, parameters, getPage());
    }
}
