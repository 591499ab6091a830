// Stand-in for the host's reportlet of a template under <env>/reportlets.
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class TemplateReportlet extends Reportlet {

    private String tplPath;

    public TemplateReportlet(String tplPath) {
        this.tplPath = tplPath;
    }

    /**
     * 没有这个模板或读不了时抛出WebletException
     */
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        TemplateWorkBook book = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), tplPath);
        if (book == null) {
            throw new WebletException("no reportlet " + tplPath);
        }
        return book;
    }

    public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map parameters) throws WebletException {
        return new ReportSessionIDInfor(sessionID, parameters, createReport(AbstractReportletRequest.getInstance(req)), tplPath,
                ActorFactory.getActor("page"));
    }

    public void setTplPath(String tplPath) {
        this.tplPath = tplPath;
    }

    public void setParameterMap(Map parameterMap) {
    }
}
