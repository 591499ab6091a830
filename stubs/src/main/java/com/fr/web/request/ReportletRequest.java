// Stand-in for the host's reportlet request: the parameters a reportlet reads its template by.
package com.fr.web.request;

public interface ReportletRequest {

    Object getParameter(String name);
}
