// Stand-in for the host's XML writer: start tags, attributes, text and end tags, escaped, written as UTF-8.
package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.LinkedList;

public class XMLPrintWriter {

    private PrintWriter out;
    private LinkedList<String> tags = new LinkedList<String>();
    private boolean startOpen = false;

    private XMLPrintWriter(Writer writer) {
        this.out = new PrintWriter(writer);
        out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public static XMLPrintWriter create(OutputStream out) {
        return new XMLPrintWriter(new OutputStreamWriter(out, Charset.forName("UTF-8")));
    }

    public static XMLPrintWriter create(Writer writer) {
        return new XMLPrintWriter(writer);
    }

    public XMLPrintWriter startTAG(String tag) {
        closeStart();
        out.print('<');
        out.print(tag);
        tags.addLast(tag);
        startOpen = true;
        return this;
    }

    public XMLPrintWriter attr(String name, String value) {
        if (value != null && startOpen) {
            out.print(' ');
            out.print(name);
            out.print("=\"");
            out.print(escape(value));
            out.print('"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter textNode(String text) {
        closeStart();
        if (text != null) {
            out.print(escape(text));
        }
        return this;
    }

    public XMLPrintWriter end() {
        String tag = tags.removeLast();
        if (startOpen) {
            out.print("/>");
            startOpen = false;
        } else {
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        return this;
    }

    public void flush() {
        out.flush();
    }

    public void close() {
        out.close();
    }

    private void closeStart() {
        if (startOpen) {
            out.print('>');
            startOpen = false;
        }
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
