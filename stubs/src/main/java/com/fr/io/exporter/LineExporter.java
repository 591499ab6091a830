// Stand-in for the host's page-like exporters' base: each sheet's name, then its rows with tab-separated values, as lines laid out by the subclass.
package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class LineExporter extends AbstractAppExporter {

    private List<String> lines = new ArrayList<String>();

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        lines.clear();
        super.export(new ByteArrayOutputStream(), book);
        writeLines(out, lines);
        out.flush();
    }

    protected void writeTable(PrintWriter writer, String name, List<String[]> rows, CellElement[][] starts, int[] heights) {
        lines.add("[" + name + "]");
        for (int i = 0; i < rows.size(); i++) {
            lines.add(String.join("\t", rows.get(i)));
        }
        lines.add("");
    }

    protected abstract void writeLines(OutputStream out, List<String> lines) throws Exception;
}
