/*
 * Serves the ad hoc analysis requests of the operation named by OP_NAME. process does no routing
 * itself: it hands the request, the response and the fixed ACTIONS list to WebActionsDispatcher,
 * which picks the handler. A new handler only becomes reachable once an instance of it is added to
 * that list.
 */
package com.fr.adhoc.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action.OperationAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 即席分析的集中Action处理
 */
public class ADHOCService extends OperationAction {
    /**
     * Value that actionOP reports as this service's operation name.
     */
    public static final String OP_NAME = "adhoc";

    /**
     * 所有的Action，需要在这里修改
     */
    private static ActionCMD ACTIONS[] = {
        new ADHOCGetDataNamesAction(),
        new ADHOCGetDataDetailAction(),
        new ADHOCGetDataFieldsAction(),
        new ADHOCGetViewListAction(),
        new ADHOCRemoveDataAction(),
        new ADHOCPreviewDatasourceAction(),
        new ADHOCGetTableDataNameAtion(),
        new ADHOCGetDataSourceNameAction(),
        new ADHOCGetTableName(),
        new ADHOCGetTableProducesAction(),
        new ADHOCGetFormatRegAction(),
        new ADHOCPreviewFormatAction(),
        new ADHOCRemoveCustomRegAction(),
        new ADHOCGetChartTypeAction(),
        new ADHOCGetGroupNameAction(),
        new ADHOCGetSortParentAction()
    };

    public String actionOP() {
        return OP_NAME;
    }

    /**
     * The op argument is ignored here, and the choice among ACTIONS is left entirely to the
     * dispatcher.
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        //通过 cmd 去找到对应的方法
        WebActionsDispatcher.dealForActionCMD(req, res, ACTIONS);
    }
}
