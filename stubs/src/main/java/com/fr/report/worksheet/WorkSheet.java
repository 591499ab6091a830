// Stand-in for the host's grid template sheet: template cells, data-set source, privilege and layer settings.
package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.page.ReportPageAttrProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.box.ExpandContext;
import com.fr.report.core.group.LayerGroupExecuter;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.stable.Actor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkSheet extends AbstractElementCase implements TemplateReport, TemplateElementCase {

    private TemplateWorkBook book;
    private WorkSheetPrivilegeControl privilegeControl = new WorkSheetPrivilegeControl();
    private LayerReportAttr layerReportAttr;
    private ReportSettings reportSettings = new ReportSettings(0);
    private List<String[]> verifiers = new ArrayList<String[]>();

    public FineBook getBook() {
        return book;
    }

    public void setBook(TemplateWorkBook book) {
        this.book = book;
    }

    public TemplateWorkBook getTemplateWorkBook() {
        return book;
    }

    public TableDataSource getTableDataSource() {
        return book;
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return privilegeControl;
    }

    public LayerReportAttr getLayerReportAttr() {
        return layerReportAttr;
    }

    public void setLayerReportAttr(LayerReportAttr layerReportAttr) {
        this.layerReportAttr = layerReportAttr;
    }

    /**
     * 这种模板没有页面设置 (每页重复的行)
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return null;
    }

    /**
     * 这种模板没有分栏设置
     */
    public WorkSheetAttr getWorkSheetAttr() {
        return null;
    }

    public ReportSettings getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettings reportSettings) {
        this.reportSettings = reportSettings;
    }

    /**
     * 这种模板没有悬浮元素
     */
    public Iterator floatIterator() {
        return new ArrayList().iterator();
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) getCellElement(column, row);
    }

    /**
     * 单独算这一张: 按需算的执行者遇到行式报表时逐条列出, 否则按格子扩展
     */
    public ResultReport execute(Map parameters, Actor actor) {
        if (layerReportAttr != null && actor.canCalculateOnDemand()) {
            return new LayerGroupExecuter(this, parameters).execute(actor);
        }
        return new ExpandContext(this, parameters, null, getTableDataSource()).execute(actor);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 结果sheet不带模板的格子, 模板也没有别的要拷
     */
    public void cloneWithoutCellCase(AbstractResECWorkSheet result) throws CloneNotSupportedException {
    }

    private com.fr.write.ReportWriteAttrProvider reportWriteAttr;

    /**
     * 填报的提交设置, 没有时为null
     */
    public com.fr.write.ReportWriteAttrProvider getReportWriteAttr() {
        return reportWriteAttr;
    }

    public void setReportWriteAttr(com.fr.write.ReportWriteAttrProvider reportWriteAttr) {
        this.reportWriteAttr = reportWriteAttr;
    }

    /**
     * 填报校验: 算出的表上公式为false时给出message
     */
    public void addVerifier(String formula, String message) {
        verifiers.add(new String[]{formula, message});
    }

    /**
     * 各条校验的{公式, 信息}
     */
    public List<String[]> getVerifiers() {
        return verifiers;
    }
}
