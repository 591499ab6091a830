// Stand-in for the host's report engine module: the reportlet of a template path.
package com.fr.report.module;

import com.fr.web.core.Reportlet;
import com.fr.web.core.TemplateReportlet;

public class EngineModuleFactory {

    private EngineModuleFactory() {
    }

    public static Reportlet generateReportlet(String path) {
        return new TemplateReportlet(path);
    }
}
