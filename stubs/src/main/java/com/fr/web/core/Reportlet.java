// Stand-in for the host's reportlet: what makes the report (and its session) for a request.
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class Reportlet {

    public abstract TemplateWorkBook createReport(ReportletRequest req) throws WebletException;

    public abstract SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map parameters) throws WebletException;

    public abstract void setTplPath(String tplPath);

    public abstract void setParameterMap(Map parameterMap);
}
