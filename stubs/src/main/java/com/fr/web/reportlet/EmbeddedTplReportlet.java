// Stand-in for the host's embedded reportlet: a template shipped on the class path, with its own actor and parameters.
package com.fr.web.reportlet;

import com.fr.base.BaseUtils;
import com.fr.main.impl.WorkBook;
import com.fr.stable.Actor;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Reportlet;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmbeddedTplReportlet implements Weblet {

    private String tplPath;
    private Actor actor;
    private Map parameterMap;

    public EmbeddedTplReportlet(String tplPath, Actor actor, Map parameterMap) {
        this.tplPath = tplPath;
        this.actor = actor;
        this.parameterMap = parameterMap;
    }

    public Actor getActor() {
        return actor;
    }

    /**
     * 会话的参数为请求的参数加上自己的参数(同名时自己的为准)
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map parameters) throws Exception {
        InputStream in = BaseUtils.readResource(tplPath);
        if (in == null) {
            throw new WebletException("Embedded template not found: " + tplPath);
        }
        WorkBook book = new WorkBook();
        try {
            book.readStream(in);
        } finally {
            in.close();
        }
        Map all = new HashMap(parameters);
        if (parameterMap != null) {
            all.putAll(parameterMap);
        }
        ReportSessionIDInfor si = new ReportSessionIDInfor(sessionID, all, book, Reportlet.baseName(tplPath), actor);
        si.setBookPath(tplPath);
        return si;
    }

    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        com.fr.web.core.action.ReportPageWriter.renderEmbeddedReportlet(req, res, this);
    }
}
