/*
 * Web operation for analysis report requests: process ignores op and hands the request, together
 * with the fixed ACTIONS array, to WebActionsDispatcher. Adding a command means adding it to that
 * array.
 */
package com.fr.bi.web.services;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action.OperationAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分析报表的集中Action处理: 展示, 组件设置, 保存
 */
public class BIService extends OperationAction {
    /**
     * Operation name returned by actionOP; the designer service uses "bi_dezi" instead.
     */
    public static final String OP_NAME = "bi";

    /**
     * 所有的Action，需要在这里修改
     */
    private static ActionCMD ACTIONS[] = {
        new BIReportAction(),
        new BIContentAction(),
        new BIWidgetSettingAction(),
        new BIAddBIReportAction(),
        new BIRemoveBookAction()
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
