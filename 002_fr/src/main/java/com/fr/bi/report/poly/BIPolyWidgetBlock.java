/*
 * Block on an analysis sheet that holds one widget and a session id and asks the widget for its
 * executer.
 */
package com.fr.bi.report.poly;

import com.fr.bi.report.widget.BIAbstractWidget;
import com.fr.report.core.base.ReportContext;
import com.fr.report.core.executer.PolyExecuter;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.report.TemplateReport;

import java.util.Map;

/**
 * 分析sheet上放一个组件的块,执行时由组件给出执行器
 */
public class BIPolyWidgetBlock extends AbstractPolyECBlock {

    private BIAbstractWidget widget;
    private String sessionID;

    public BIPolyWidgetBlock(BIAbstractWidget widget, String sessionID) {
        super(widget.getWidgetName());
        this.widget = widget;
        this.sessionID = sessionID;
    }

    public ReportContext createExecuter(TemplateReport report, Map parameters, PolyExecuter scheduler) {
        // The scheduler is not passed on; the widget gets this block and the stored session id
        // instead.
        return widget.createExecuter(report, this, parameters, sessionID);
    }
}
