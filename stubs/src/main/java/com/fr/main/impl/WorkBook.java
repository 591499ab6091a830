// Stand-in for the host's template workbook: named sheets and data sets, read from a plain XML template (see README).
package com.fr.main.impl;

import com.fr.base.Formula;
import com.fr.base.TableData;
import com.fr.base.chart.BaseChartCollection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.core.base.DependencyWorkBookExecuter;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.poly.BIPolyWorkSheet;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.LayerReportAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkBook implements TemplateWorkBook {

    private List<String> names = new ArrayList<String>();
    private List<TemplateReport> reports = new ArrayList<TemplateReport>();
    private Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;
    private String xmlVersion;

    /**
     * 按依赖顺序算出各sheet
     */
    public ResultWorkBook execute(Map parameters, Actor actor) {
        return new DependencyWorkBookExecuter(this, parameters).executeWorkBook(actor);
    }

    public void addReport(String name, TemplateReport report) {
        names.add(name);
        reports.add(report);
        if (report instanceof WorkSheet) {
            ((WorkSheet) report).setBook(this);
        } else if (report instanceof PolyWorkSheet) {
            ((PolyWorkSheet) report).setBook(this);
        }
    }

    public int getReportCount() {
        return reports.size();
    }

    public String getReportName(int index) {
        return names.get(index);
    }

    public Report getReport(int index) {
        return reports.get(index);
    }

    public TemplateReport getTemplateReport(int index) {
        return reports.get(index);
    }

    public void putTableData(String name, TableData data) {
        tableDatas.put(name, data);
    }

    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    public Iterator getTableDataNameIterator() {
        return tableDatas.keySet().iterator();
    }

    /**
     * Nothing in this stub ever sets this field, so it stays null; the host's WorkBook instead
     * takes the web settings from the template.
     */
    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    /**
     * Nothing in this stub ever sets this field either, so it also stays null, where the host's
     * WorkBook takes the export settings from the template.
     */
    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public String getXmlVersion() {
        return xmlVersion;
    }

    /**
     * 读模板; 不是模板时抛出异常
     */
    public void readStream(InputStream in) throws Exception {
        XMLableReader reader = XMLableReader.create(in);
        if (reader == null || !"WorkBook".equals(reader.getTagName())) {
            throw new IllegalArgumentException("not a WorkBook template");
        }
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isAttr()) {
                    xmlVersion = reader.getAttrAsString("xmlVersion", null);
                } else if ("TableDataMap".equals(reader.getTagName())) {
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                                readTableData(reader);
                            }
                        }
                    });
                } else if ("Report".equals(reader.getTagName())) {
                    readReport(reader);
                }
            }
        });
    }

    private void readTableData(XMLableReader reader) {
        final String name = reader.getAttrAsString("name", null);
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if ("DBTableData".equals(reader.getTagName()) && reader.isChildNode()) {
                    DBTableData data = new DBTableData();
                    reader.readXMLObject(data);
                    tableDatas.put(name, data);
                } else if ("EmbeddedTableData".equals(reader.getTagName()) && reader.isChildNode()) {
                    EmbeddedTableData data = new EmbeddedTableData();
                    reader.readXMLObject(data);
                    tableDatas.put(name, data);
                }
            }
        });
    }

    private void readReport(XMLableReader reader) {
        String name = reader.getAttrAsString("name", "Sheet" + (reports.size() + 1));
        String[] hidden = reader.getAttrAsString("invisible", "").split("\\s*,\\s*");
        TemplateReport report;
        String type = reader.getAttrAsString("class", "WorkSheet");
        if ("PolyWorkSheet".equals(type) || "BIPolyWorkSheet".equals(type)) {
            final PolyWorkSheet poly = "BIPolyWorkSheet".equals(type) ? new BIPolyWorkSheet() : new PolyWorkSheet();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Block".equals(reader.getTagName())) {
                        PolyECBlock block = new PolyECBlock(reader.getAttrAsString("name", null));
                        reader.readXMLObject(new CellsReader(block));
                        poly.addBlock(block);
                    } else if (reader.isChildNode() && "Chart".equals(reader.getTagName())) {
                        poly.addBlock(readChart(reader));
                    }
                }
            });
            report = poly;
        } else {
            WorkSheet sheet = new WorkSheet();
            if (reader.getAttrAsBoolean("layer", false)) {
                sheet.setLayerReportAttr(new LayerReportAttr());
            }
            reader.readXMLObject(new CellsReader(sheet));
            report = sheet;
        }
        for (int i = 0; i < hidden.length; i++) {
            if (hidden[i].length() > 0) {
                report.getWorkSheetPrivilegeControl().addInvisibleRole(hidden[i]);
            }
        }
        addReport(name, report);
    }

    private static PolyChartBlock readChart(XMLableReader reader) {
        String name = reader.getAttrAsString("name", null);
        String type = reader.getAttrAsString("type", "column");
        String category = reader.getAttrAsString("category", "");
        final List<String> seriesNames = new ArrayList<String>();
        final List<String> seriesFormulas = new ArrayList<String>();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Series".equals(reader.getTagName())) {
                    seriesNames.add(reader.getAttrAsString("name", ""));
                    seriesFormulas.add(reader.getElementValue().trim());
                }
            }
        });
        return new PolyChartBlock(name, new BaseChartCollection(type, category,
                seriesNames.toArray(new String[0]), seriesFormulas.toArray(new String[0])));
    }

    /**
     * <DBWrite ..>为填报的提交设置(见DBWriteAttr); <Verify message="..">公式</Verify>为填报校验;
     * <C c="列" r="行" ...>: ds+column为数据列 (group="list"逐条), formula为公式, sub为子报表, 否则是文字或数字;
     * dir为down/right/none (数据列默认down), left/up为父格, multiple补空到倍数, adjust为行高调整方式
     */
    private static class CellsReader implements XMLReadable {
        private AbstractElementCase elementCase;

        CellsReader(AbstractElementCase elementCase) {
            this.elementCase = elementCase;
        }

        public void readXML(XMLableReader reader) {
            if (reader.isChildNode() && "DBWrite".equals(reader.getTagName()) && elementCase instanceof WorkSheet) {
                com.fr.write.DBWriteAttr writeAttr = new com.fr.write.DBWriteAttr();
                reader.readXMLObject(writeAttr);
                ((WorkSheet) elementCase).setReportWriteAttr(writeAttr);
                return;
            }
            if (reader.isChildNode() && "Verify".equals(reader.getTagName()) && elementCase instanceof WorkSheet) {
                ((WorkSheet) elementCase).addVerifier(reader.getElementValue().trim(), reader.getAttrAsString("message", ""));
                return;
            }
            if (!reader.isChildNode() || !"C".equals(reader.getTagName())) {
                return;
            }
            Object value;
            String ds = reader.getAttrAsString("ds", null);
            if (ds != null) {
                value = new DSColumn(ds, reader.getAttrAsString("column", null),
                        new FunctionGrouper("list".equals(reader.getAttrAsString("group", null)) ? FunctionGrouper.LIST : FunctionGrouper.GROUPING));
            } else if (reader.getAttrAsString("formula", null) != null) {
                value = new Formula(reader.getAttrAsString("formula", null));
            } else if (reader.getAttrAsString("sub", null) != null) {
                value = new SubReport(reader.getAttrAsString("sub", null));
            } else {
                String text = reader.getElementValue();
                value = text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text.matches("-?\\d*\\.\\d+") ? (Object) Double.valueOf(text) : text;
            }
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(reader.getAttrAsInt("c", 0), reader.getAttrAsInt("r", 0), value);
            cell.setColumnSpan(reader.getAttrAsInt("cs", 1));
            cell.setRowSpan(reader.getAttrAsInt("rs", 1));
            CellExpandAttr expand = cell.getCellExpandAttr();
            String dir = reader.getAttrAsString("dir", ds != null ? "down" : "none");
            expand.setDirection("down".equals(dir) ? CellExpandAttr.TOP_TO_BOTTOM : "right".equals(dir) ? CellExpandAttr.LEFT_TO_RIGHT : CellExpandAttr.NONE);
            expand.setLeftParentColumnRow(ColumnRow.valueOf(reader.getAttrAsString("left", null)));
            expand.setUpParentColumnRow(ColumnRow.valueOf(reader.getAttrAsString("up", null)));
            expand.setMultipleNumber(reader.getAttrAsInt("multiple", -1));
            if (reader.getAttrAsInt("adjust", -1) >= 0) {
                cell.setCellGUIAttr(new CellGUIAttr(reader.getAttrAsInt("adjust", -1)));
            }
            elementCase.addCellElement(cell);
        }
    }

    /**
     * 模板的格式里没有参数界面
     */
    public ReportParameterAttr getReportParameterAttr() {
        // Always null in this stub, unlike the host's WorkBook, which returns the parameter pane
        // settings stored with the template.
        return null;
    }
}
