// Stand-in for the host's password validator named by a class: keeps the class name.
package com.fr.privilege.providers.dao;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ClassPasswordValidator implements PasswordValidator {

    private String className;

    public void setClassName(String className) {
        this.className = className;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            className = reader.getAttrAsString("className", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClassPasswordValidator").attr("className", className).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
