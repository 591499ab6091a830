// Stand-in for the host's request repository: the request and the report session an export, a form or an analysis page works on.
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;

import com.fr.stable.web.Repository;

public class ReportRepositoryDeal implements Repository {

    private HttpServletRequest req;
    private ReportSession session;
    private int resolution;

    /**
     * 这里的导出只用会话
     */
    public ReportRepositoryDeal(HttpServletRequest req, ReportSession session) {
        this.req = req;
        this.session = session;
    }

    /**
     * 分析页面的格子按屏幕分辨率resolution写出
     */
    public ReportRepositoryDeal(HttpServletRequest req, ReportSession session, int resolution) {
        this(req, session);
        this.resolution = resolution;
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    public ReportSession getSessionIDInfor() {
        return session;
    }
}
