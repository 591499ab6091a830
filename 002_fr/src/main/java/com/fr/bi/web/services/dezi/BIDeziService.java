/*
 * Web operation for the analysis designer. A single static array holds every designer command,
 * from pane setup and session updates through package, table, field and search listing, control
 * and widget changes, to the next-page check. process ignores op and passes each request with that
 * array to WebActionsDispatcher, which picks the command.
 */
package com.fr.bi.web.services.dezi;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action.OperationAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分析设计界面的集中Action处理
 */
public class BIDeziService extends OperationAction {
    /**
     * Operation name returned by actionOP, distinct from BIService's "bi".
     */
    public static final String OP_NAME = "bi_dezi";

    /**
     * 所有的Action，需要在这里修改
     */
    private static ActionCMD ACTIONS[] = {
        new BIInitDeziPaneAction(),
        new BIUpadateSessionAction(),
        new BIGetMyReportListAction(),
        new BIGetAccessablePackagesAction(),
        new BIGetAccessableTablesOfOnePackageAction(),
        new BIGetAccessableFieldsOfOneTableAction(),
        new BIGetAccessableFields4DimensionPickerAction(),
        new BIGetAccessableSearchResultAction(),
        new BIGetDimensionFieldValueAction(),
        new BISetControlValueAction(),
        new BISetGeneralControlValueAction(),
        new BIRemoveControlAction(),
        new BIClearAllControlAction(),
        new BISetBindWidgetValueAction(),
        new BIRemoveWidgetAction(),
        new BICheckNextPageAction()
    };

    public String actionOP() {
        return OP_NAME;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        //通过 cmd 去找到对应的方法
        WebActionsDispatcher.dealForActionCMD(req, res, ACTIONS);
    }
}
