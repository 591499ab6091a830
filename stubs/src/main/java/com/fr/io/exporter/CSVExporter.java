// Stand-in for the host's CSV exporter: each sheet's rows as comma-separated values, sheets parted by an empty line.
package com.fr.io.exporter;

import com.fr.report.cell.CellElement;

import java.io.PrintWriter;
import java.util.List;

public class CSVExporter extends AbstractAppExporter {

    private boolean first = true;

    protected void writeTable(PrintWriter writer, String name, List<String[]> rows, CellElement[][] starts, int[] heights) {
        if (!first) {
            writer.print("\r\n");
        }
        first = false;
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            for (int c = 0; c < row.length; c++) {
                String v = row[c];
                writer.print((c > 0 ? "," : "") + (v.matches(".*[,\"\r\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v));
            }
            writer.print("\r\n");
        }
    }
}
