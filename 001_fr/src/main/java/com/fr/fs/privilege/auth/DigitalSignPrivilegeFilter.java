/*
 * Privilege filter that keeps one key URL setting and round-trips it through the keyUrl attribute
 * of the Filter element.
 */
package com.fr.fs.privilege.auth;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 模板按数字签名控制, keyUrl为取签名公钥的地址
 */
public class DigitalSignPrivilegeFilter extends BasePrivilegeFilter {

    private String keyUrl;

    public DigitalSignPrivilegeFilter() {
    }

    public DigitalSignPrivilegeFilter(String keyUrl) {
        this.keyUrl = keyUrl;
    }

    public String getKeyUrl() {
        return keyUrl;
    }

    public void readXML(XMLableReader reader) {
        // Only the attribute pass sets the field, and a missing attribute leaves keyUrl null.
        if (reader.isAttr()) {
            keyUrl = reader.getAttrAsString("keyUrl", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Filter").attr("keyUrl", keyUrl).end();
    }
}
