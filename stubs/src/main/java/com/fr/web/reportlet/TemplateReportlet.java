// Stand-in for the host's template reportlet: the template the request's reportlet names under <env>/reportlets.
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

public class TemplateReportlet extends Reportlet {

    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        Object path = req.getParameter("reportlet");
        TemplateWorkBook book = path == null ? null : TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), path.toString());
        if (book == null) {
            throw new WebletException("Reportlet not found: " + path);
        }
        return book;
    }
}
