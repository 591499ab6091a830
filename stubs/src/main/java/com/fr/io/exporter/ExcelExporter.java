// Stand-in for the host's Excel exporter: each sheet as a worksheet of an Excel 2003 XML workbook (opens as .xls); no layout.
package com.fr.io.exporter;

import com.fr.io.attr.ReportExportAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ExcelExporter extends AbstractAppExporter {

    /**
     * exportAttr为导出的设置, 这里的导出不用
     */
    public ExcelExporter(ReportExportAttr exportAttr) {
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\""
                + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n").getBytes(StandardCharsets.UTF_8));
        super.export(out, book);
        out.write("</Workbook>\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    protected void writeTable(PrintWriter writer, String name, List<String[]> rows, CellElement[][] starts, int[] heights) {
        writer.println("<Worksheet ss:Name=\"" + HTMLExporter.escape(name.replace('/', '-')) + "\"><Table>");
        for (int r = 0; r < rows.size(); r++) {
            writer.print("<Row>");
            String[] row = rows.get(r);
            for (int c = 0; c < row.length; c++) {
                boolean number = row[c].matches("-?\\d+(\\.\\d+)?");
                writer.print("<Cell><Data ss:Type=\"" + (number ? "Number" : "String") + "\">" + HTMLExporter.escape(row[c]) + "</Data></Cell>");
            }
            writer.println("</Row>");
        }
        writer.println("</Table></Worksheet>");
    }
}
