// Stand-in for the host's analysis (BI) poly sheet: its blocks run with the bi execution kind into an analysis sheet.
package com.fr.report.poly;

import com.fr.report.BIAnalyReport;
import com.fr.report.BITemplateReport;
import com.fr.report.core.executer.PolyExecuter;
import com.fr.stable.ActorFactory;

import java.util.Map;

public class BIPolyWorkSheet extends PolyWorkSheet implements BITemplateReport {

    public BIAnalyReport execute4BI(Map parameters) {
        return (BIAnalyReport) new PolyExecuter(this, parameters).execute(ActorFactory.getActor("bi"));
    }
}
