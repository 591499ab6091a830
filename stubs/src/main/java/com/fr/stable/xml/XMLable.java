// Stand-in for the host's XML persistence contract: an object that reads and writes its own element.
package com.fr.stable.xml;

import java.io.Serializable;

public interface XMLable extends XMLReadable, Cloneable, Serializable {

    void writeXML(XMLPrintWriter writer);
}
