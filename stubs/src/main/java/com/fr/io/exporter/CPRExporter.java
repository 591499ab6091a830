// Stand-in for the host's saved result (.cpr) writer: each sheet's computed cells as plain cells of a template, read back by PageRWorkBook.
package com.fr.io.exporter;

import com.fr.report.cell.CellElement;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

public class CPRExporter extends AbstractAppExporter {

    public void export(OutputStream out, com.fr.main.workbook.ResultWorkBook book) throws Exception {
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WorkBook xmlVersion=\"cpr\">\n".getBytes("UTF-8"));
        super.export(out, book);
        out.write("</WorkBook>\n".getBytes("UTF-8"));
    }

    protected void writeTable(PrintWriter writer, String name, List<String[]> rows, CellElement[][] starts, int[] heights) {
        writer.println("<Report name=\"" + escape(name) + "\">");
        for (int r = 0; r < rows.size(); r++) {
            for (int c = 0; c < rows.get(r).length; c++) {
                CellElement cell = starts == null ? null : starts[r][c];
                if (starts != null && cell == null) {
                    continue;
                }
                writer.print("<C c=\"" + c + "\" r=\"" + r + "\"");
                if (cell != null && cell.getColumnSpan() > 1) {
                    writer.print(" cs=\"" + cell.getColumnSpan() + "\"");
                }
                if (cell != null && cell.getRowSpan() > 1) {
                    writer.print(" rs=\"" + cell.getRowSpan() + "\"");
                }
                writer.println(">" + escape(rows.get(r)[c]) + "</C>");
            }
        }
        writer.println("</Report>");
        writer.flush();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
