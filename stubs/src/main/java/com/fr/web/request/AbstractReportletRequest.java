// Stand-in for the host's reportlet request base: an HTTP request seen as a reportlet request.
package com.fr.web.request;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractReportletRequest implements ReportletRequest {

    public static ReportletRequest getInstance(final HttpServletRequest req) {
        return new AbstractReportletRequest() {
            public Object getParameter(String name) {
                return WebUtils.getHTTPRequestParameter(req, name);
            }
        };
    }
}
