// Stand-in for the host's HTML exporter: each sheet as an HTML table, merged cells as row and column spans.
package com.fr.io.exporter;

import com.fr.report.cell.CellElement;

import java.io.PrintWriter;
import java.util.List;

public class HTMLExporter extends AbstractAppExporter {

    protected void writeTable(PrintWriter writer, String name, List<String[]> rows, CellElement[][] starts, int[] heights) {
        boolean[][] covered = new boolean[rows.size()][];
        for (int r = 0; r < rows.size(); r++) {
            covered[r] = new boolean[rows.get(r).length];
        }
        writer.println("<table title=\"" + escape(name) + "\">");
        for (int r = 0; r < rows.size(); r++) {
            writer.print(heights == null ? "<tr>" : "<tr style=\"height:" + heights[r] + "px\">");
            for (int c = 0; c < rows.get(r).length; c++) {
                if (covered[r][c]) {
                    continue;
                }
                CellElement cell = starts == null ? null : starts[r][c];
                int rs = cell == null ? 1 : Math.max(cell.getRowSpan(), 1);
                int cs = cell == null ? 1 : Math.max(cell.getColumnSpan(), 1);
                for (int i = r; i < r + rs && i < rows.size(); i++) {
                    for (int j = c; j < c + cs && j < covered[i].length; j++) {
                        covered[i][j] = true;
                    }
                }
                writer.print("<td" + (rs > 1 ? " rowspan=\"" + rs + "\"" : "") + (cs > 1 ? " colspan=\"" + cs + "\"" : "") + ">"
                        + escape(rows.get(r)[c]) + "</td>");
            }
            writer.println("</tr>");
        }
        writer.println("</table>");
    }

    /**
     * 放进HTML或XML的文字: &, <, > 和双引号转义
     */
    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
