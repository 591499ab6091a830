/*
 * Turns a JSON widget definition into a chart that plots one category dimension against one or
 * more summary targets. parseJSON picks the dimension name, target names and style, and the create
 * methods read these fields later. createChartCollection builds the chart and its filter
 * definition with one summary column per target. createTableData loads grouped cube data for those
 * targets, then filters and sorts it. setSelectedSwitchable can narrow the targets to a single
 * name between calls.
 */
package com.fr.bi.report.widget.chart;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.data.BIConstant;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BIChartDefine;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.chart.style.BISingleAxisChartStyle;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartFactory;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TiaoMutiTargetChart extends BIAbstractChart {

    /**
     * Stays null when the first dimension group is missing or empty; the chart then gets no
     * category name and the data is grouped over no dimension.
     */
    private String dimension;
    /**
     * Starts empty, so without target groups both create methods work with zero targets.
     */
    private String[] target = new String[0];

    @Override
    public void parseJSON(JSONObject jo) throws Exception {
        super.parseJSON(jo);
        // Only the first name of the first dimension group is used; any others are ignored.
        if (groups_of_dimensions.length > 0 && groups_of_dimensions[0].length > 0) {
            this.dimension = groups_of_dimensions[0][0];
        }
        // The whole first target group is taken, e.g. groups [[a,b],[c]] give target {a,b}.
        if (groups_of_targets.length > 0) {
            target = groups_of_targets[0];
        }
        // Without a "style" key, style keeps whatever super.parseJSON left in it.
        if (jo.has("style")) {
            style = new BISingleAxisChartStyle();
            style.parseJSON(jo.getJSONObject("style"));
        }
    }


    /**
     * This code is passed to CubeUtils.getChartDefine to pick the chart definition.
     */
    protected int getChartType() {
        return 5;
    }

    @Override
    public ChartCollection createChartCollection(BIDimension[] dimensions, BISumaryTarget[] targets, String reportName) {
        // Targets are resolved by name in the order of target, which fixes the order of the
        // chart's summary columns.
        BISumaryTarget[] targets1 = new BISumaryTarget[target.length];
        for (int i = 0; i < target.length; i++) {
            targets1[i] = CubeUtils.getTargetByName(target[i], targets);
        }
        BIChartDefine define = CubeUtils.getChartDefine(getChartType());
        Chart[] charts = ChartFactory.getChartTypes(define.getChartContent());
        Chart c = null;
        try {
            // The template at the definition's index is cloned, and title, hyperlink and style are
            // applied to the clone.
            c = (Chart) charts[define.getChartType()].clone();
            c.setTitle(null);
            c.getPlot().setHotHyperLink(BIConstant.CHART.createChartHyperLink(dimension, null, reportName));
            dealWithChartStyle(c.getPlot());
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // If cloning fails, the error is logged and the caller gets null instead of a
            // collection.
            return null;
        }
        ChartCollection collection = new ChartCollection(c);
        c.setFilterDefinition(crateChartMoreValueDefinition(targets1, dimension));
        return collection;
    }

    private TopDefinition crateChartMoreValueDefinition(BISumaryTarget[] targets, String categoryName) {
        ChartSummaryColumn[] cols;
        MoreNameCDDefinition definition = new MoreNameCDDefinition();
        int length = targets.length;
        // With zero targets, no summary columns are set on the definition.
        if (length > 0) {
            cols = new ChartSummaryColumn[length];
            for (int i = 0; i < length; i++) {
                // The target name serves as both column names, and its summary type selects the
                // chart data function.
                cols[i] = new ChartSummaryColumn(targets[i].getName(), targets[i].getName(), BIConstant.CHART.getChartDataFunction(targets[i].getSuamryType()));
            }
            definition.setChartSummaryColumn(cols);
        }
        if (categoryName != null) {
            definition.setCategoryName(categoryName);
        }
        return definition;
    }

    @Override
    public TableData createTableData(BIDimension[] dimensions, BISumaryTarget[] targets, BITargetBind oldTargetbind, BIDesignSessionIDInfo info) {
        BISumaryTarget[] targets1 = new BISumaryTarget[this.target.length];
        for (int i = 0; i < this.target.length; i++) {
            targets1[i] = CubeUtils.getTargetByName(this.target[i], targets);
        }
        List<BIDimension> l = new ArrayList<BIDimension>();
        if (dimension != null) {
            l.add(CubeUtils.getTargetByName(dimension, dimensions));
        }
        BIDimension[] dimensions1 = l.toArray(new BIDimension[l.size()]);
        // Only the selected targets are grouped, but the full dimension and target arrays are also
        // passed in.
        Node root = CubeIndexLoader.getInstance().loadGroup(targets1, dimensions1, dimensions, targets, -1, true, oldTargetbind, info.getSessionID());
        Map<String, TargetGettingKey> map = new HashMap<String, TargetGettingKey>();
        // The key map covers every target, not only the selected ones.
        for (BISumaryTarget target : targets) {
            map.put(target.getName(), new TargetGettingKey(target.createSumaryKey(), target.getName()));
        }
        // Filtering runs before sorting, and each step replaces root with the node it returns.
        root = root.createResultFilterNode(dimensions1, map);
        root = root.createSortedNode(dimensions1, map);
        return CubeUtils.createChartTableData(root, info, dimensions1, targets1);
    }

    @Override
    public void setSelectedSwitchable(String selected) {
        // Replaces the whole target list, so later create calls use only this one name.
        this.target = new String[]{selected};
    }
}
