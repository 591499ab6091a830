// Stand-in for the host's SVG exporter: the text lines as SVG text in a fixed-width font; no layout.
package com.fr.io.exporter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

public class SVGExporter extends LineExporter {

    protected void writeLines(OutputStream out, List<String> lines) throws Exception {
        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            width = Math.max(width, lines.get(i).length());
        }
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.println("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + (width * 8 + 20) + "\" height=\"" + (lines.size() * 16 + 20) + "\">");
        for (int i = 0; i < lines.size(); i++) {
            writer.println("<text x=\"10\" y=\"" + (i * 16 + 24) + "\" font-family=\"monospace\" font-size=\"13\" xml:space=\"preserve\">"
                    + lines.get(i).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\t", "    ") + "</text>");
        }
        writer.println("</svg>");
        writer.flush();
    }
}
