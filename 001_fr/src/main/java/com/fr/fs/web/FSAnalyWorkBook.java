/*
 * Wraps a saved analysis template file, named by an encoded path, as a read-only TemplateWorkBook.
 * apply4Parameters is the entry point: it loads the file into an AnalyRWorkBook kept in
 * analyRWorkBook, then fills the caller's parameter map in place. It fills that map first from the
 * parameter attribute given through setReportParameterAttr, then from the global parameters. The
 * report accessors and execute4Analysis read the workbook that call stored, so it must run before
 * them. execute reads the same file separately into a new paged workbook, and most editing and
 * table-data members throw UnsupportedOperationException.
 */
package com.fr.fs.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.base.parameter.ParameterUI;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyRWorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.CodeUtils;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Map;

public class FSAnalyWorkBook implements TemplateWorkBook {
    /**
     * Encoded file path; every read passes it through CodeUtils.decodeText before opening the
     * file.
     */
    private String path;

    /**
     * Null until apply4Parameters runs, and replaced by a fresh load on each later call.
     */
    private AnalyRWorkBook analyRWorkBook;

    /**
     * Set only from outside via setReportParameterAttr; nothing here derives it from the loaded
     * file.
     */
    private ReportParameterAttr reportParameterAttr;

    public FSAnalyWorkBook(String path) {
        this.path = path;

    }

    /**
     * Builds a separate paged workbook from the file on every call, not from analyRWorkBook. A
     * missing or unreadable file is only logged, and the PageRWorkBook is still returned with
     * whatever readStream managed to load, so callers get no exception.
     */
    public PageWorkBook execute(Map parameters, Actor actor) {
        PageRWorkBook workbook = new PageRWorkBook();
        try {
            File file = new File(CodeUtils.decodeText(path));
            FileInputStream in = new FileInputStream(file);
            try {
                workbook.readStream(in);
            } finally {
                // Closed in finally so the file handle is released even when readStream throws.
                in.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return workbook;
    }

    /**
     * Object.clone makes a shallow copy, so a clone shares path, analyRWorkBook and the parameter
     * attribute with this instance.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Before returning the attribute, points its ParameterUI, when there is one, at this workbook
     * as the table data source; returns null when no attribute was set.
     */
    public ReportParameterAttr getReportParameterAttr() {
        if(reportParameterAttr != null){
        ParameterUI parameterUI = reportParameterAttr.getParameterUI();
        if(parameterUI != null)
            parameterUI.setTableDataSource(this);
        }
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
    }

    public void addReport(TemplateReport cpt) {
        throw new UnsupportedOperationException();
    }

    public void addReport(String name, TemplateReport cpt) {
        throw new UnsupportedOperationException();
    }

    public void clearAllTableData() {
        throw new UnsupportedOperationException();
    }

    /**
     * Delegates to analyRWorkBook with no null check, so apply4Parameters must have run first; the
     * same holds for getElementCaseReport, getTemplateElementCaseReport, getReportName and
     * getReportWebAttr.
     */
    public Report getReport(int i) {

        return analyRWorkBook.getAnalyReport(i);
    }

    public int getReportCount() {
        // The only delegating accessor that allows for a missing workbook, reporting 0 reports
        // before apply4Parameters.
        if (analyRWorkBook != null) {
            return analyRWorkBook.getReportCount();
        } else {
            return 0;
        }
    }

    public ECReport getElementCaseReport(int i) {
        return analyRWorkBook.getElementCaseReport(i);
    }

    public WorkSheet getTemplateElementCaseReport(int i) {
        // The cast requires the report at index i to be a WorkSheet; any other Report type throws
        // ClassCastException.
        return (WorkSheet) analyRWorkBook.getReport(i);
    }

    public boolean isElementCaseBook() {
        return false;
    }

    public int getReportIndex(TemplateReport cpt) {
        throw new UnsupportedOperationException();
    }

    public String getReportName(int i) {

        return analyRWorkBook.getReportName(i);
    }

    public ReportWebAttr getReportWebAttr() {
        return analyRWorkBook.getReportWebAttr();
    }

    public TableData getTableData(String tableDataName) {
        throw new UnsupportedOperationException();
    }

    public Iterator getTableDataNameIterator() {
        throw new UnsupportedOperationException();
    }

    public void putTableData(String tableDataName, TableData tableData) {
        throw new UnsupportedOperationException();
    }

    public void removeReport(String reportName) {
        throw new UnsupportedOperationException();
    }

    public void removeReport(int i) {
        throw new UnsupportedOperationException();
    }

    public void removeReports() {
        throw new UnsupportedOperationException();
    }

    public void removeTableData(String tableDataName) {
        throw new UnsupportedOperationException();
    }

    public boolean renameTableData(String oldName, String newName) {
        throw new UnsupportedOperationException();
    }

    public void setReport(int i, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void setReport(int i, String name, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void setReportName(int i, String name) {
        throw new UnsupportedOperationException();
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        throw new UnsupportedOperationException();
    }

    public Calculator prepare4Recalculate(Map parameters) {
        throw new UnsupportedOperationException();
    }

    public void recalculate(Calculator calculator) {
        throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    public ReportExportAttr getReportExportAttr() {
        // Returns null rather than throwing, unlike setReportExportAttr.
        return null;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        throw new UnsupportedOperationException();
    }


    /**
     * Reads the decoded file into a new AnalyRWorkBook built with the parameter map. Read errors
     * are only logged, and the workbook is stored with whatever was loaded.
     */
    private void initAnalyRworkBook(Map parameters) {
        AnalyRWorkBook workbook = new AnalyRWorkBook(parameters);
        try {
            File file = new File(CodeUtils.decodeText(path));
            FileInputStream in = new FileInputStream(file);
            try {
                workbook.readStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        this.analyRWorkBook = workbook;
    }

    public void apply4Parameters(Map parameters) {
        // The workbook is loaded with the map as passed in, before any defaults below are added to
        // it.
        initAnalyRworkBook(parameters);

        //之前先执行预定义的公式,得到参数的默认值并保存在parameters中,然后在根据计算好的参数
        //值执行定制化参数公式
        ReportParameterAttr pa = getReportParameterAttr();
        if (pa != null) {
            // valueMap collects parameters to compute now; hasValueMap keeps caller values that
            // need no evaluation.
            ListMap valueMap = new ListMap();
            // 在执行定制化公式前将不需要运行的parameter先放入parameters
            ListMap hasValueMap = new ListMap();
            Parameter[] ps = pa.getParameters();
            for (int i = 0; i < ps.length; i++) {
                // A parameter is computed when the caller gave no value for it, or when its
                // default is a formula that refers to other parameters, even if the caller did
                // give a value. Example: with caller map {year=2020}, a parameter year with
                // default =2019 goes to hasValueMap and keeps 2020, while a parameter next with
                // default =$year+1 goes to valueMap.
                if (parameters.get(ps[i].getName()) == null || shouldExecuteParameter(ps[i])) {
                    valueMap.put(ps[i].getName(), ps[i].getValue());
                } else {
                    hasValueMap.put(ps[i].getName(), parameters.get(ps[i].getName()));
                }
            }
            Calculator calculator = Calculator.createCalculator();
            // Caller values reach every formula below through this namespace, which is removed
            // once all of them are computed.
            ParameterMapNameSpace hasValueNs = ParameterMapNameSpace.create(hasValueMap);
            calculator.pushNameSpace(hasValueNs); //通过不需要执行公式的参数
            Iterator it = valueMap.keySet().iterator();
            while (it.hasNext()) {
                // A namespace over the live parameters map is pushed each round, so each formula
                // also sees values written in earlier rounds; in the example, =$year+1 is
                // evaluated with year bound to 2020.
                calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
                String name = (String) it.next();
                Object value = valueMap.get(name);
                // Non-formula defaults are copied as they are; only Formula values are evaluated.
                if (value instanceof Formula) {
                    value = ScriptUtils.executeNormalFormula(calculator, (Formula) value);
                }
                // Writes into the caller's map, overwriting any value the caller gave for a
                // parameter picked by shouldExecuteParameter.
                parameters.put(name, value);
            }
            calculator.removeNameSpace(hasValueNs);
        }

        //parameters还得执行全站参数
        Parameter[] gps = ConfigManager.getInstance().getGlobal_Parameters();
        if (gps != null) {
            for (int i = 0; i < gps.length; i++) {
                // Global parameters fill only names still null after the template parameters, so
                // template and caller values take precedence.
                if (parameters.get(gps[i].getName()) == null) {
                    Object value = gps[i].getValue();
                    if (value instanceof Formula) {
                        // Each global formula is evaluated by a new calculator with nothing pushed
                        // onto it, separate from the one used above.
                        Calculator c = Calculator.createCalculator();
                        value = ScriptUtils.executeNormalFormula(c, (Formula) value);
                    }
                    parameters.put(gps[i].getName(), value);
                }
            }
        }
    }

    public Parameter[] getParameters() {
        // Returns a new empty array, so declared parameters are reached only through
        // getReportParameterAttr.
        return new Parameter[]{};
    }

    public TemplateReport getTemplateReport(int i) {
        throw new UnsupportedOperationException();
    }

    public AnalyWorkBook execute4Analysis(Map parameters) {
        // Returns the workbook built by the last apply4Parameters call, or null if that has not
        // run.
        return analyRWorkBook;
    }

    public AnalyWorkBook execute4Edit(Map parameters) {
        throw new UnsupportedOperationException();
    }

    /*
     * 判断是否需要执行维度的公式
     */
    private boolean shouldExecuteParameter(Parameter p) {
        Object value = p.getValue();
        // Only Formula defaults can qualify.
        if (!(value instanceof Formula)) {
            return false;
        }
        String formulaContent = Utils.objectToString(value);
        // True only when the formula's string form starts with = and contains $: =$year+1 gives
        // true, while =today() gives false.
        return (value != null &&
                formulaContent.startsWith("=") && formulaContent.indexOf('$') != -1);
    }
}
