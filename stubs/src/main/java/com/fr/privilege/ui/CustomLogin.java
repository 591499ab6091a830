// Stand-in for the host's custom login UI: a login page at a path or URL of the user's choice.
package com.fr.privilege.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class CustomLogin implements LoginUI {

    private String loginPath;

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            loginPath = reader.getAttrAsString("loginPath", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CustomLogin").attr("loginPath", loginPath).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
