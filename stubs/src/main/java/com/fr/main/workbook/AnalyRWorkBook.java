// Stand-in for the host's analysis result workbook shown on the BI page.
package com.fr.main.workbook;

import java.util.Map;

public class AnalyRWorkBook extends ResultWorkBook {

    public AnalyRWorkBook(Map parameterMap) {
        super(parameterMap);
    }
}
