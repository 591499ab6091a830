// Stand-in for the host's report servlet: the `op` parameter picks the registered Service; a `reportlet` with no service opens a report page, a `resultlet` a saved scheduled result.
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.web.core.Service;
import com.fr.web.platform.cpt.server.ServerVisitStateTableData;
import com.fr.web.core.action.ClusterAction;
import com.fr.fs.web.FSOutputReportlet;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.web.core.Reportlet;
import com.fr.web.core.action.ReportPageWriter;
import com.fr.web.reportlet.TemplateReportlet;
import com.fr.web.core.A.tB;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ReportServlet extends HttpServlet {

    private Service[] services;

    public ReportServlet(Service[] services) {
        this.services = services;
    }

    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // 当前的web调用, 处理期间可以从tB取到
        tB.V = req;
        tB.W = res;
        try {
            dispatch(req, res);
        } finally {
            tB.V = null;
            tB.W = null;
        }
    }

    private void dispatch(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        req.setCharacterEncoding("UTF-8");
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // 集群中给另一台服务器的请求, 转给它并送回它的回复
        if (ClusterAction.redirectIfNeeded(req, res, op, WebUtils.getHTTPRequestParameter(req, "cmd"))) {
            return;
        }
        recordVisit(req);
        for (int i = 0; i < services.length; i++) {
            if (services[i].actionOP().equals(op)) {
                try {
                    services[i].process(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"), op);
                } catch (NoPrivilegeException e) {
                    FRContext.getLogger().error("op " + op + ": no privilege");
                    if (!res.isCommitted()) {
                        res.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error("op " + op + ": " + e.getMessage(), e);
                    if (!res.isCommitted()) {
                        res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
                    }
                }
                return;
            }
        }
        // 没有服务的op(没有, 或view, write, edit等)带reportlet时打开模板的页面
        if (WebUtils.getHTTPRequestParameter(req, "reportlet") != null) {
            renderReportlet(req, res);
            return;
        }
        // 定时任务的结果文件(task, triggerTime定位结果目录)
        if (WebUtils.getHTTPRequestParameter(req, "resultlet") != null) {
            renderResultlet(req, res);
            return;
        }
        FRContext.getLogger().error("No service for op: " + op);
        res.sendError(HttpServletResponse.SC_NOT_FOUND, "No service for op: " + op);
    }

    /**
     * 带reportlet参数的请求是一次报表访问, 记下报表, IP和会话中登录的用户
     */
    private static void recordVisit(HttpServletRequest req) {
        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        if (reportlet != null) {
            HttpSession session = req.getSession(false);
            Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
            ServerVisitStateTableData.visit(session == null ? req.getRemoteAddr() : session.getId(), reportlet,
                    req.getRemoteAddr(), auth == null ? "" : auth.getUsername());
        }
    }

    /**
     * reportlet为<env>/reportlets下的模板: 建会话, 出页面, 或按format导出、打印
     */
    private static void renderReportlet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        try {
            ReportPageWriter.renderReport(req, res, new TemplateReportlet(), false);
        } catch (Exception e) {
            FRContext.getLogger().error("reportlet " + WebUtils.getHTTPRequestParameter(req, "reportlet") + ": " + e.getMessage(), e);
            if (!res.isCommitted()) {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * resultlet为<env>/schedule/<task>/<日期>/<HHmm>/下的结果文件(triggerTime为"yyyy-MM-dd HH:mm"), 分页或分析看;
     * 不在结果目录中或没有时为404
     */
    private static void renderResultlet(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String name = WebUtils.getHTTPRequestParameter(req, "resultlet");
        Map<String, String> time = new HashMap<String, String>();
        time.put("task", String.valueOf(WebUtils.getHTTPRequestParameter(req, "task")));
        time.put("triggerTime", String.valueOf(WebUtils.getHTTPRequestParameter(req, "triggerTime")));
        File dir = ScheduleUtils.getScheduleSavaPathFile(time);
        File file = dir == null || name.contains("/") || name.contains("\\") ? null : new File(dir, name);
        if (file == null || !file.isFile()) {
            FRContext.getLogger().error("no saved result " + name + " of " + time);
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No saved result: " + name);
            return;
        }
        try {
            FSOutputReportlet reportlet = new FSOutputReportlet(file.getPath(), Reportlet.baseName(name));
            reportlet.generatorParameters4CRPFile();
            ReportPageWriter.renderReport(req, res, reportlet, false);
        } catch (Exception e) {
            FRContext.getLogger().error("resultlet " + name + ": " + e.getMessage(), e);
            if (!res.isCommitted()) {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
            }
        }
    }
}
