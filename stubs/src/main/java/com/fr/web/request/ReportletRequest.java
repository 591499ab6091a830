// Stand-in for the host's request a reportlet makes its report for: its parameters by name.
package com.fr.web.request;

public interface ReportletRequest {

    Object getParameter(String name);
}
