// Stand-in for the host's paged result workbook: the computed cells, written out as a template of fixed values.
package com.fr.main.workbook;

import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

public class PageRWorkBook extends ResultWorkBook implements PageWorkBook {

    public PageRWorkBook(Map parameterMap) {
        super(parameterMap);
    }

    /**
     * 每张格子sheet写成<Report>, 每个算好的格子写成带值的<C>, 这样读回来就是一张只有这些值的模板
     */
    public void export(OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("WorkBook").attr("xmlVersion", "1");
        for (int i = 0; i < getReportCount(); i++) {
            if (!(getReport(i) instanceof ElementCase)) {
                continue;
            }
            writer.startTAG("Report").attr("name", getReportName(i));
            for (Iterator it = ((ElementCase) getReport(i)).cellIterator(); it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                writer.startTAG("C").attr("c", cell.getColumn()).attr("r", cell.getRow());
                if (cell.getColumnSpan() > 1) {
                    writer.attr("cs", cell.getColumnSpan());
                }
                if (cell.getRowSpan() > 1) {
                    writer.attr("rs", cell.getRowSpan());
                }
                writer.textNode(cell.getValue() == null ? "" : cell.getValue().toString()).end();
            }
            writer.end();
        }
        writer.end();
        writer.flush();
    }

    public PageRWorkBook() {
        this(new java.util.HashMap());
    }

    /**
     * 读入export写出的结果文件(.cpr)的各sheet, 读完关闭流; 不是结果文件时抛出异常
     */
    public void readStream(java.io.InputStream in) throws Exception {
        try {
            com.fr.main.impl.WorkBook saved = new com.fr.main.impl.WorkBook();
            saved.readStream(in);
            ResultWorkBook result = saved.execute(getParameterMap(), com.fr.stable.ActorFactory.getActor("page"));
            for (int i = 0; i < result.getReportCount(); i++) {
                addReport(result.getReportName(i), result.getResultReport(i));
            }
        } finally {
            in.close();
        }
    }

    public com.fr.report.report.ResultReport getPageReport(int index) {
        return getResultReport(index);
    }
}
