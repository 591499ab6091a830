// Stand-in for the host's reportlet base: a weblet whose session shows the template it creates.
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Reportlet implements Weblet {

    public abstract TemplateWorkBook createReport(ReportletRequest req) throws WebletException;

    /**
     * 标题为请求的reportlet的文件名(不带后缀); op为view, write, form等时用那种actor, 其余分页
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map parameters) throws Exception {
        ReportletRequest reportletRequest = AbstractReportletRequest.getInstance(req);
        Actor actor = ActorFactory.getActor(WebUtils.getHTTPRequestParameter(req, "op"));
        String path = String.valueOf(reportletRequest.getParameter("reportlet"));
        ReportSessionIDInfor si = new ReportSessionIDInfor(sessionID, parameters, createReport(reportletRequest),
                baseName(path), actor == null ? ActorFactory.getActor("page") : actor);
        si.setBookPath(path);
        return si;
    }

    /**
     * 路径的文件名, 不带后缀
     */
    public static String baseName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        com.fr.web.core.action.ReportPageWriter.renderReport(req, res, this, false);
    }
}
