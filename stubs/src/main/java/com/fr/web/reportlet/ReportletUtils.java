// Stand-in for the host's reportlet helpers: embedded reportlets of class-path templates.
package com.fr.web.reportlet;

import com.fr.stable.Actor;

import java.util.Map;

public class ReportletUtils {

    private ReportletUtils() {
    }

    public static EmbeddedTplReportlet createEmbeddedReportlet(String tplPath, Actor actor, Map parameterMap) {
        return new EmbeddedTplReportlet(tplPath, actor, parameterMap);
    }
}
