/*
 * Maps each user to the result file path made for them, and saves the map as User elements with
 * name and path attributes.
 */
package com.fr.fs.schedule;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * usercpr.xml: 按用户执行时各用户的结果文件
 */
public class ScheduleUserAndCPRFile implements XMLable {

    /**
     * LinkedHashMap keeps users in the order first added, and the XML lists them in that order;
     * adding a user again replaces the path but keeps the position.
     */
    private Map<String, String> userPaths = new LinkedHashMap<String, String>();

    public boolean hasUser(String user) {
        return userPaths.containsKey(user);
    }

    public void addPath(String user, String path) {
        userPaths.put(user, path);
    }

    public boolean isEmpty() {
        return userPaths.isEmpty();
    }

    public void readXML(XMLableReader reader) {
        // Each User child adds one entry; a missing name attribute gives a null key.
        if (reader.isChildNode() && "User".equals(reader.getTagName())) {
            userPaths.put(reader.getAttrAsString("name", null), reader.getAttrAsString("path", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ScheduleUserAndCPRFile");
        for (Map.Entry<String, String> entry : userPaths.entrySet()) {
            writer.startTAG("User").attr("name", entry.getKey()).attr("path", entry.getValue()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
