// Stand-in for the host's report engine module: the reportlet of a template path.
package com.fr.report.module;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

public class EngineModuleFactory {

    private EngineModuleFactory() {
    }

    /**
     * 读<env>/reportlets下的path(定时任务的请求带的是任务的参数, 没有reportlet参数)
     */
    public static Reportlet generateReportlet(final String path) {
        return new Reportlet() {
            public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
                TemplateWorkBook book = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), path);
                if (book == null) {
                    throw new WebletException("Reportlet not found: " + path);
                }
                return book;
            }
        };
    }
}
