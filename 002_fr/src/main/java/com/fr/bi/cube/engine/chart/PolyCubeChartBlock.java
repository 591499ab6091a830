/*
 * Chart block that carries a BI widget and session ID and hands them to a CubeChartExecutor, so
 * each execution fills the block's charts with that widget's data.
 */
package com.fr.bi.cube.engine.chart;

import com.fr.bi.report.widget.ChartWidget;
import com.fr.report.core.A.A.E;
import com.fr.report.core.A.C.A;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.report.TemplateReport;

import java.util.Collections;
import java.util.Map;

public class PolyCubeChartBlock extends PolyChartBlock {

    private static final long serialVersionUID = -4978104545167751898L;
    private ChartWidget widget;
    private String sessionID;

    public PolyCubeChartBlock(ChartWidget widget, String sessionID) {
        this.widget = widget;
        this.sessionID = sessionID;
    }

    public E createExecuter(TemplateReport originalReport, Map parameterMap, A context) {
        PolyCubeChartBlock blockCopy;
        try {
            // The executor gets a clone of this block, so data it sets on the charts lands on the
            // copy and not on this template; a failed clone is rethrown unchecked.
            blockCopy = (PolyCubeChartBlock) this.clone();
        } catch(CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        // A null parameter map becomes the immutable empty map before reaching the executor.
        if(parameterMap == null){
            parameterMap = Collections.EMPTY_MAP;
        }
        return new CubeChartExecutor(originalReport, blockCopy, widget, sessionID, parameterMap, context);
    }

}
