// Stand-in for the host's web call context of a report page: the request, its session and the screen resolution.
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;

import com.fr.stable.web.Repository;
import com.fr.stable.web.SessionProvider;

public class ReportRepositoryDeal implements Repository {

    private HttpServletRequest req;
    private Object sessionIDInfor;
    private int resolution;

    public ReportRepositoryDeal(HttpServletRequest req, Object sessionIDInfor, int resolution) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        this.resolution = resolution;
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    public SessionProvider getSessionIDInfor() {
        return sessionIDInfor instanceof SessionProvider ? (SessionProvider) sessionIDInfor : null;
    }

    public int getResolution() {
        return resolution;
    }
}
