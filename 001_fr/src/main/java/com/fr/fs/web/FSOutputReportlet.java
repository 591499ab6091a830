/*
 * Serves an output file as a reportlet, choosing between a paged and an analysis workbook by the
 * isPage flag. generatorParameters4CRPFile reads a saved info.xml next to the file, returns its
 * parameters and sets type and isPage from showtype, so it must run before createSessionIDInfor
 * for that choice to apply. getActor picks the session's Actor from the same flag and the request.
 */
package com.fr.fs.web;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Reportlet;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FSOutputReportlet extends Reportlet {
    private String path; // output 文件的路径
    private String name;
    private int type; //1为分页，2为分析
    /**
     * Defaults to false, so an analysis workbook is created until setPage or a showtype of 1 sets
     * it.
     */
    private boolean isPage;// 是否为分页， 还是分析页面

    public boolean isPage() {
        return isPage;
    }

    public void setPage(boolean isPage) {
        this.isPage = isPage;
    }

    public FSOutputReportlet(String path, String name) {
        this.path = path;
        this.name = name;

    }

    public void setTplPath(String tplPath) {
        this.path = tplPath;
    }

    public void setParameterMap(Map parameterMap) {

    }

    public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID,
                                                 Map parameters) throws WebletException {
        return new ReportSessionIDInfor(sessionID, parameters,
                createReport(AbstractReportletRequest.getInstance(req)), name, getActor(req));
    }


    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        if (isPage) {
            return new FSOutputWorkBook(path);
        } else {
            return new FSAnalyWorkBook(path);
        }
    }

    public List generatorViewScheduleSavedInfoFromCPRFile() {
        // Looks only for info.xml in the parent directory of path. It returns an empty list when
        // that file is absent or cannot be parsed, and otherwise a list with one entry.
        File file = new File(path);
        List list = new ArrayList();
        File info = new File(file.getParentFile(), "info.xml");
        if (!info.exists()) {
            return list;
        }
        try {
            list.add(
                    BaseXMLUtils.readXMLFile(new FileInputStream(info), new ViewScheduleSavedInfo())
            );
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return list;
    }

    public Map generatorParameters4CRPFile() {
        List list = generatorViewScheduleSavedInfoFromCPRFile();
        Map paramters = new HashMap();
        for (int i = 0, len = list.size(); i < len; i++) {
            ViewScheduleSavedInfo info = (ViewScheduleSavedInfo) list.get(i);
            String[] names = info.getParameterNames();
            for (int j = 0; j < names.length; j++) {
                // Keeps only the first value of each saved parameter.
                paramters.put(names[j], info.getParameterValues(names[j])[0]);
            }
            try {
            	// A missing or non-numeric showtype falls back to 1: showtype 2 gives type 2,
            	// while showtype abc gives type 1.
            	type = Integer.parseInt(paramters.get("showtype").toString());
            } catch (Exception e) {
            	type = 1;
            }
        }
        // Type values other than 1 and 2 leave isPage unchanged. So does an empty list, which
        // skips the loop and keeps the earlier type.
        if (type == 1) {
            isPage = true;
        } else if (type == 2) {
            isPage = false;
        }

        return paramters;
    }

    /**
     * 根据isPage产生不同的Actor
     *
     * @param httpRequest http请求
     * @return 不同默认的Actor
     */
    private Actor getActor(HttpServletRequest httpRequest) {
        if (!isPage) {
            return ActorFactory.getActor("view");
        }
        // Paged output uses the nopage actor only when __bypagesize__ is false in any letter case;
        // when the parameter is missing, page is selected.
        if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(httpRequest, "__bypagesize__"))) {
            return ActorFactory.getActor("nopage");
        } else {
            return ActorFactory.getActor("page");
        }
    }
}
