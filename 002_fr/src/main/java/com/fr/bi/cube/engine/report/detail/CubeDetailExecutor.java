/*
 * Runs a detail-table widget's query and wraps the resulting cell grid in a report result object.
 * The constructor stores the template, widget and session, and builds a Calculator from the
 * parameter map. execute4Expand must run first, because it fills cbcells through DetailExecutor,
 * and the start time it returns is meant to be passed to one of the two result methods.
 * execute4Poly clones the template block into a new result block, while execute4ECReport clones
 * the worksheet into a PageRWorkSheet. Each installs the same cells and then calls release, so an
 * instance yields one result.
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.report.CBCellCase;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.report.data.detailtarget.BIDetailTarget;
import com.fr.bi.report.data.target.style.BITableStyle;
import com.fr.bi.report.poly.BIPolyAnalyECBlock;
import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.general.DateUtils;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.A.$A;
import com.fr.report.core.A.A.E;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.poly.PageECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;

import java.util.Map;
import java.util.logging.Level;

public class CubeDetailExecutor extends E {
    private static final long serialVersionUID = 7869582707254192595L;
    /**
     * 报表模板
     */
    private TemplateElementCase elementCase;
    /**
     * 明细表组件
     */
    private BIDetailWidget widget;
    /**
     * 计算环境
     */
    private Calculator cal;

    /**
     * One style instance is created at class load and shared by every executor through the static
     * getter.
     */
    private static BITableStyle biTableStyle = new BITableStyle();

    public static BITableStyle getBITableStyle() {
        return biTableStyle;
    }

    private int page = 1;

    /**
     * elementCase must be an AbstractPolyECBlock when execute4Poly is used, since that method
     * casts it; page goes unchanged to DetailExecutor, where a value below 1 puts all rows on one
     * page.
     */
    public CubeDetailExecutor(TemplateReport report, BIDetailWidget widget, String sessionID, AbstractPolyECBlock elementCase, Map para, int page) {
        super(para);
        this.report = report;
        this.widget = widget;
        this.sessionID = sessionID;
        /*
        目标结构，报表的模板，以及明细的解析，布局设置都跟此模板有关
         */
        this.elementCase = elementCase;
        this.page = page;
        initCalculator(para);
    }

    /**
     * Pushes the map that $A.A derives from para as a name space of a new Calculator.
     */
    private void initCalculator(Map para) {
        cal = Calculator.createCalculator();
        Map parameters = $A.A(para);
        cal.pushNameSpace(parameters);
    }

    private CBCell[][] cbcells;
    private Report report;

    private String sessionID;

    /**
     * 碰到块,立即展开块
     */
    public long execute4Expand(int expandType) {
        // Returns the time taken before the query starts, not a duration. A
        // NoneAccessablePrivilegeException passes through to the caller, while any other failure
        // is only logged and leaves cbcells as it was.
        long beginTime = System.currentTimeMillis();
        try {
            execute();
        } catch (NoneAccessablePrivilegeException noa) {
            throw noa;
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return beginTime;
    }

    private void execute() throws NoneAccessablePrivilegeException {
        // Gathers the widget's dimensions, target table, view column names and parent widget name,
        // and builds a fresh DetailExecutor for this page; the grid it returns is indexed
        // [column][row], with row 0 holding headers.
        BIDetailTarget[] nodes = widget.getAllDimension();
        BITableKey targetInter = widget.getTargetDimension();
        String[] views = widget.getViews();
        String parentWidget = widget.getParentWidget();
        cbcells = new DetailExecutor(widget.getWidgetName(), targetInter, nodes, views, parentWidget, page, sessionID).createCellElement();
    }

    /**
     * 对于如果已填好数据的模板块,准备开始替换数据
     */
    public ResultBlock execute4Poly(int expandType, long beginTime) {
        // 根据展开类型选择结果块
        ResultECBlock block = null;
        // An expandType of 3 selects a BIPolyAnalyECBlock; every other value gives a PageECBlock.
        if (expandType == 3) {
            block = new BIPolyAnalyECBlock();
        } else {
            block = new PageECBlock();
        }

        // Copies the template block's settings into the new block without its cells, which are
        // replaced below by the computed grid; a clone failure is rethrown unchecked.
        try {
            // 模板clone
            ((AbstractPolyECBlock) elementCase).cloneWithoutCellCase(block);

        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // 设置初始化数据
        block.setCellCase(new CBCellCase(cbcells));

        // 非HTML显示的格子按内容收缩列宽
        int columnLen = cbcells.length;
        // The outer index runs over columns and the inner over rows, matching the grid's
        // [column][row] layout; widths are shrunk for every cell not shown as HTML, null grid
        // slots included.
        for (int i = 0; i < columnLen; i++) {
            int rowLen = cbcells[i].length;
            for (int j = 0; j < rowLen; j++) {
                CellGUIAttr cellGUIAttr = null;
                if (cbcells[i][j] == null || (cellGUIAttr = cbcells[i][j].getCellGUIAttr()) == null || !cellGUIAttr.isShowAsHTML()) {
                    block.shrinkTOFitColumnWidthForCellElement(cbcells[i][j]);
                }
            }
        }

        // Logs the time since beginTime, the value execute4Expand returned.
        FRContext.getLogger().log(Level.WARNING, DateUtils.timeCostFrom(beginTime) + " beb time");
        release();

        return block;
    }

    /**
     * 不是块,将结果转成结果对象
     */
    protected ResultECReport execute4ECReport(int expandType, long beginTime) {
        // expandType and beginTime are not used here, and the log line times only the worksheet
        // cloning; report must be a WorkSheet or the cast fails.
        long beginTime2 = System.currentTimeMillis();
        WorkSheet workSheet = (WorkSheet) report;
        ResultECReport resultECReport = getResultReport(workSheet);
        FRContext.getLogger().log(Level.WARNING, DateUtils.timeCostFrom(beginTime2) + " p2");
        release();
        return resultECReport;

    }

    /**
     * Drops the template, widget, calculator, grid and report, keeping only sessionID and page, so
     * this instance can't be executed or turned into a result again.
     */
    private void release() {
        this.elementCase = null;
        this.widget = null;
        this.cal = null;
        this.cbcells = null;
        this.report = null;

    }

    private ResultECReport getResultReport(WorkSheet workSheet) {

        // The worksheet's settings are copied without cells into a new PageRWorkSheet, which then
        // takes the computed grid; a clone failure is rethrown unchecked.
        AbstractResECWorkSheet resultReport = new PageRWorkSheet();
        try {
            // workSheet克隆到resultReport
            workSheet.cloneWithoutCellCase(resultReport);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // 设置计算数据
        resultReport.setCellCase(new CBCellCase(cbcells));

        return resultReport;
    }
}
