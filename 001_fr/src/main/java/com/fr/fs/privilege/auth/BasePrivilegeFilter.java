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

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
