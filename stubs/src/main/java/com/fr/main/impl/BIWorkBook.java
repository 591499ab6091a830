// Stand-in for the host's analysis workbook: its sheets run for analysis into an analysis result workbook.
package com.fr.main.impl;

import java.util.Map;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.base.BIWorkBookExecuter;

public class BIWorkBook extends WorkBook {

    public ResultWorkBook execute4BI(Map parameters) {
        return new BIWorkBookExecuter(this, parameters).execute();
    }

    /**
     * 分析工作簿怎么看都是算成分析结果
     */
    public ResultWorkBook execute(Map parameters, com.fr.stable.Actor actor) {
        return execute4BI(parameters);
    }
}
