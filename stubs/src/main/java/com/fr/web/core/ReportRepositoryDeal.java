// Stand-in for the host's request repository: the request and the report session an export or a form works on.
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;

public class ReportRepositoryDeal {

    private HttpServletRequest req;
    private ReportSession session;

    public ReportRepositoryDeal(HttpServletRequest req, ReportSession session) {
        this.req = req;
        this.session = session;
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    public ReportSession getSessionIDInfor() {
        return session;
    }
}
