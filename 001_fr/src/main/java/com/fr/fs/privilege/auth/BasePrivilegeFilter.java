/*
 * Privilege filter that stores no settings: reading XML does nothing and writing emits an empty
 * Filter element. Subclasses override both methods to carry attributes.
 */
package com.fr.fs.privilege.auth;

import com.fr.privilege.base.PrivilegeFilter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 模板不按平台权限控制
 */
public class BasePrivilegeFilter implements PrivilegeFilter {

    public BasePrivilegeFilter() {
    }

    /**
     * Nothing to read, because writeXML emits no attributes.
     */
    public void readXML(XMLableReader reader) {
    }

    /**
     * 写出自己的元素, 没有属性
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Filter").end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
