// Stand-in for the host's text exporter: each sheet's name, then its rows with tab-separated values.
package com.fr.io.exporter;

import com.fr.report.cell.CellElement;

import java.io.PrintWriter;
import java.util.List;

public class TextExporter extends AbstractAppExporter {

    protected void writeTable(PrintWriter writer, String name, List<String[]> rows, CellElement[][] starts, int[] heights) {
        writer.println("[" + name + "]");
        for (int i = 0; i < rows.size(); i++) {
            writer.println(String.join("\t", rows.get(i)));
        }
        writer.println();
    }
}
