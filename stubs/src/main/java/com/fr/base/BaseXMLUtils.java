// Stand-in for the host's XML file helpers: an XMLable written to or read from a stream.
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;

public class BaseXMLUtils {

    private BaseXMLUtils() {
    }

    /**
     * 写完关闭流
     */
    public static void writeXMLFile(OutputStream out, XMLable xmlable) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        xmlable.writeXML(writer);
        writer.flush();
        writer.close();
    }

    /**
     * 读进readable并返回它, 读完关闭流; 不是xml时抛出异常
     */
    public static XMLReadable readXMLFile(InputStream in, XMLReadable readable) throws Exception {
        try {
            XMLableReader reader = XMLableReader.create(in);
            if (reader == null) {
                throw new IllegalArgumentException("not an xml file");
            }
            reader.readXMLObject(readable);
            return readable;
        } finally {
            in.close();
        }
    }
}
