// Stand-in for the host's PDF exporter: the text lines on A4 pages in a fixed-width font, 60 lines a page; no layout.
package com.fr.io.exporter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PDFExporter extends LineExporter {

    private static final int LINES_PER_PAGE = 60;

    protected void writeLines(OutputStream out, List<String> lines) throws Exception {
        int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        List<String> objects = new ArrayList<String>();
        objects.add("<</Type/Catalog/Pages 2 0 R>>");
        StringBuffer kids = new StringBuffer();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<</Type/Pages/Kids[" + kids.toString().trim() + "]/Count " + pages + ">>");
        objects.add("<</Type/Font/Subtype/Type1/BaseFont/Courier/Encoding/WinAnsiEncoding>>");
        for (int p = 0; p < pages; p++) {
            StringBuffer text = new StringBuffer("BT /F1 9 Tf 11 TL 36 806 Td\n");
            for (int i = p * LINES_PER_PAGE; i < Math.min(lines.size(), (p + 1) * LINES_PER_PAGE); i++) {
                text.append('(').append(escape(lines.get(i))).append(")'\n");
            }
            text.append("ET");
            objects.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 3 0 R>>>>/Contents " + (5 + 2 * p) + " 0 R>>");
            objects.add("<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.size();
            pdf.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = pdf.size();
        StringBuffer tail = new StringBuffer("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < offsets.length; i++) {
            tail.append(String.format("%010d 00000 n \n", offsets[i]));
        }
        tail.append("trailer\n<</Size " + (objects.size() + 1) + "/Root 1 0 R>>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        pdf.writeTo(out);
    }

    /**
     * 括号和反斜杠转义, 制表符成空格, Latin-1以外的字成?
     */
    private static String escape(String line) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\t') {
                sb.append("    ");
            } else {
                sb.append(c < 32 || c > 255 ? '?' : c);
            }
        }
        return sb.toString();
    }
}
