// Stand-in for the host's analysis (BI) template sheet.
package com.fr.report;

import java.util.Map;

public interface BITemplateReport {

    BIAnalyReport execute4BI(Map parameters);
}
