// Stand-in for the host's embedded login UI: the server's own login page.
package com.fr.privilege.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class EmbeddedLogin implements LoginUI {

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("EmbeddedLogin").end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
