/*
 * Chart widget that reuses the summary widget's parsing of dimensions and targets and, for the
 * bar-chart type only, adds a chart setting parsed from the same JSON object. createBlock wraps
 * the widget in a cube chart block named after the widget. When a setting exists, the block also
 * gets a chart collection built from the dimensions, targets and name. createExecuter runs that
 * block, so parseJSON must come first or no chart collection is attached.
 */
package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.chart.PolyCubeChartBlock;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.poly.BIPolyWidgetBlock;
import com.fr.bi.report.widget.chart.BIChartSetting;
import com.fr.bi.report.widget.chart.TiaoMutiTargetChart;
import com.fr.json.JSONObject;
import com.fr.report.core.base.ReportContext;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.TemplateReport;

import java.util.Map;

/**
 * 图表组件:维度和指标同汇总表,图表设置(groups_of_dimensions, groups_of_targets, style)决定画哪些;
 * 工作簿里是一个魔方图表块
 */
public class ChartWidget extends BISumaryWidget {

    /**
     * Widget type code from BIConstant.WIDGET.CHART; fixed by the constructor and read only in
     * parseJSON.
     */
    private int type;
    private BIChartSetting chartSetting;

    public ChartWidget(int type) {
        this.type = type;
    }

    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        // Any other type leaves chartSetting null, and createBlock then attaches no chart
        // collection.
        if (type == BIConstant.WIDGET.CHART.TIAO) {
            chartSetting = new TiaoMutiTargetChart();
            chartSetting.parseJSON(jo);
        }
    }

    public BIChartSetting getChartSetting() {
        return chartSetting;
    }

    protected TemplateBlock createBlock(String sessionID) {
        PolyCubeChartBlock block = new PolyCubeChartBlock(this, sessionID);
        block.setBlockName(getWidgetName());
        if (chartSetting != null) {
            block.setChartCollection(chartSetting.createChartCollection(getDimensions(), getTargets(), getWidgetName()));
        }
        return block;
    }

    public ReportContext createExecuter(TemplateReport report, BIPolyWidgetBlock block, Map parameters, String sessionID) {
        // Builds a new block on each call from the current dimensions, targets and setting; the
        // BIPolyWidgetBlock argument is not read here.
        return createBlock(sessionID).createExecuter(report, parameters, null);
    }
}
