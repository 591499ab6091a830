/*
 * Prepares a BI chart widget's data just before a chart block runs in a poly report. execute4Poly
 * resolves the BI session from the stored session ID, builds one table from the widget's chart
 * settings, dimensions, targets and binding, and points the charts in tplBlock's collection at it.
 * It then hands off to the inherited execution.
 */
package com.fr.bi.cube.engine.chart;

import com.fr.base.TableData;
import com.fr.base.chart.BaseChartCollection;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.ChartWidget;
import com.fr.bi.report.widget.chart.BIChartSetting;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.A.C.A;
import com.fr.report.core.A.C.B;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;
import com.fr.web.core.SessionDealWith;

import java.util.Map;

public class CubeChartExecutor extends B{

    private static final long serialVersionUID = -8188108711134007280L;
    private ChartWidget widget;
    private String sessionID;
    /**
     * Keeps the widget and session ID for execute4Poly; the report, block, parameters and context
     * go to the superclass unchanged.
     */
    public CubeChartExecutor(TemplateReport originalReport, PolyChartBlock tplBlock, ChartWidget widget, String sessionID, Map parameterMap, A context) {
        super(originalReport, tplBlock, parameterMap, context);
        this.widget = widget;
        this.sessionID = sessionID;
    }

    public ResultBlock execute4Poly(Actor executer, long session) {
        BIDesignSessionIDInfo biSessionId = (BIDesignSessionIDInfo) SessionDealWith.getSessionIDInfor(sessionID);
        // Without BI session info there is nothing to build data from, so the chart is not
        // executed at all and the caller receives null.
        if(biSessionId == null){
            return null;
        }
        BIChartSetting settings = widget.getChartSetting();
        BITargetBind bind = widget.getTargetBind() ;
        BIDimension[] dimensions = widget.getDimensions();
        BISumaryTarget[] targets = widget.getTargets();
        BaseChartCollection collection = tplBlock.getChartCollection();
        // The page flag is cleared for this widget on every run, even when settings are null and
        // no data is built.
        biSessionId.setWidgetHasNextPage(widget.getWidgetName(), false);
        if(settings != null) {
            TableData data = settings.createTableData(dimensions, targets, bind, biSessionId);
            //兼容多序列
            int chartTypeCount = collection.getChartCount();
            // One shared table serves every chart in the collection; a chart whose filter
            // definition is null keeps whatever data it had.
            for(int index = 0; index < chartTypeCount; index ++) {
                TableDataDefinition definition = (TableDataDefinition) collection.getChartWithIndex(index).getFilterDefinition();
                if(definition != null) {
                    definition.setTableData(data);
                }
            }
        }

        return super.execute4Poly(executer, session);
    }

    protected void release(long session) {
        super.release(session);
    }
}
