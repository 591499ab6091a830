// Stand-in for the host's execution kind (view, page, write, form ...): what executes a workbook and what its results are.
package com.fr.stable;

import com.fr.base.chart.BaseChartPainter;
import com.fr.main.impl.WorkBook;
import com.fr.report.core.base.WorkBookExecuter;
import com.fr.report.core.executer.SequenceExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.report.ResultECReport;

import java.util.Map;

public interface Actor {

    WorkBookExecuter createWorkBookExecuter(WorkBook book, Map parameters);

    /**
     * 行式报表是否按需(分页时)才算
     */
    boolean canCalculateOnDemand();

    SequenceExecuter createPolySequenceExecuter(PolyWorkSheet sheet, Map parameters, Actor actor);

    ResultChartBlock getChartBlock4Ploy(BaseChartPainter painter);

    /**
     * 一张格子sheet的结果放在什么里
     */
    ResultECReport createResultECReport();

    /**
     * 页面打开前是否先全部算好(分页时)
     */
    boolean willPreCalculate();

    /**
     * 手机上不许缩放(填报时)
     */
    boolean shouldNotBeScale();
}
