// Stand-in for the host's Word exporter: the text lines as an RTF document (Word opens it as .doc); no layout.
package com.fr.io.exporter;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class WordExporter extends LineExporter {

    protected void writeLines(OutputStream out, List<String> lines) throws Exception {
        StringBuffer rtf = new StringBuffer("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Courier New;}}\\f0\\fs20\n");
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            for (int j = 0; j < line.length(); j++) {
                char c = line.charAt(j);
                if (c == '\\' || c == '{' || c == '}') {
                    rtf.append('\\').append(c);
                } else if (c == '\t') {
                    rtf.append("\\tab ");
                } else if (c > 127) {
                    rtf.append("\\u").append((int) (short) c).append('?');
                } else {
                    rtf.append(c);
                }
            }
            rtf.append("\\par\n");
        }
        rtf.append('}');
        out.write(rtf.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
