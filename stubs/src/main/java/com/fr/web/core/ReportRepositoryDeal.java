// Stand-in for the host's request repository: the report session an export or a form works on.
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;

public class ReportRepositoryDeal {

    private ReportSession session;

    /**
     * 这里的导出只用会话
     */
    public ReportRepositoryDeal(HttpServletRequest req, ReportSession session) {
        this.session = session;
    }

    public ReportSession getSessionIDInfor() {
        return session;
    }
}
