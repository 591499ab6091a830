/*
 * Summary-table widget that remembers the names of its row and column dimensions and, when
 * executed, resolves them against the widget's dimensions to pick a group, horizontal or cross
 * executer, wrapped in a CubeExecutor.
 */
package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.report.sumary.BIEngineExecutor;
import com.fr.bi.cube.engine.report.sumary.CubeExecutor;
import com.fr.bi.cube.engine.report.sumary.CrossGroupExecutor;
import com.fr.bi.cube.engine.report.sumary.GroupExecutor;
import com.fr.bi.cube.engine.report.sumary.HorGroupExecutor;
import com.fr.bi.cube.engine.result.NodeExpander;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.poly.BIPolyWidgetBlock;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.core.base.ReportContext;
import com.fr.report.report.TemplateReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 汇总表:xDimensions(和dimensions)为行上的分组,yDimensions为列上的分组;
 * 只有行是分组表,只有列是横向表,两者都有是交叉表
 */
public class BITableWidget extends BISumaryWidget {

    private String[] rowNames = new String[0];
    private String[] columnNames = new String[0];

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        // Row names are the xDimensions names followed by the dimensions names; for xDimensions
        // [a] and dimensions [b] the rows are [a, b].
        rowNames = concat(names(jo, "xDimensions"), names(jo, "dimensions"));
        columnNames = names(jo, "yDimensions");
    }

    private static String[] names(JSONObject jo, String key) throws Exception {
        // A missing key yields an empty array rather than null, so concat and find never see null.
        if (!jo.has(key)) {
            return new String[0];
        }
        JSONArray ja = jo.getJSONArray(key);
        String[] names = new String[ja.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ja.getJSONObject(i).getString("name");
        }
        return names;
    }

    private static String[] concat(String[] a, String[] b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Names are looked up on each call; names with no matching dimension are skipped, so the
     * result can be shorter than the name list but keeps its order.
     */
    private BIDimension[] find(String[] names) {
        List<BIDimension> list = new ArrayList<BIDimension>();
        for (int i = 0; i < names.length; i++) {
            BIDimension d = CubeUtils.getTargetByName(names[i], getDimensions());
            if (d != null) {
                list.add(d);
            }
        }
        return list.toArray(new BIDimension[list.size()]);
    }

    public BIDimension[] getRowDimensions() {
        return find(rowNames);
    }

    public BIDimension[] getColumnDimensions() {
        return find(columnNames);
    }

    public ReportContext createExecuter(TemplateReport report, BIPolyWidgetBlock block, Map parameters, String sessionID) {
        BIDimension[] rows = getRowDimensions();
        BIDimension[] columns = getColumnDimensions();
        BIEngineExecutor executor;
        // No column dimensions means a group table, even when there are no rows either; only rows
        // empty with columns present gives a horizontal table, and both present gives a cross
        // table.
        if (columns.length == 0) {
            executor = new GroupExecutor(getWidgetName(), getPage(), rows, getDimensions(), getTargets(), getTargets(), getTargetBind(), sessionID, new NodeExpander());
        } else if (rows.length == 0) {
            executor = new HorGroupExecutor(getPage(), columns, getDimensions(), getTargets(), getTargets(), getTargetBind(), sessionID);
        } else {
            executor = new CrossGroupExecutor(getWidgetName(), rows, columns, getDimensions(), getTargets(), getTargetBind(), sessionID);
        }
        // Whichever executer is chosen is wrapped with the block and parameters.
        return new CubeExecutor(executor, block, parameters);
    }
}
