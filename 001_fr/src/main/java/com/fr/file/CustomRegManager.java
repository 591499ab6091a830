/*
 * Holds the user-defined sort rules for ad hoc analysis, one per name, kept in insertion order and
 * read from customreg.xml when the per-environment instance is created. getInstance builds a new
 * instance whenever the current environment path changes. Callers should therefore fetch it again
 * rather than keep a reference.
 */
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 即席分析中用户自定义的排序规则: 名字和按顺序排列的值(逗号分隔), 保存在customreg.xml.
 */
public class CustomRegManager extends XMLFileManager {

    private static CustomRegManager manager;
    private static String managerEnvPath;

    /**
     * LinkedHashMap keeps the file's order, so writeXML puts the rules back in the order they were
     * read.
     */
    private Map<String, String> sortRegs = new LinkedHashMap<String, String>();

    /**
     * 当前环境的自定义排序规则, 换环境时重新读取
     */
    public static synchronized CustomRegManager getInstance() {
        String envPath = FRContext.getCurrentEnv().getPath();
        if (manager == null || !envPath.equals(managerEnvPath)) {
            manager = new CustomRegManager();
            manager.readXMLFile();
            managerEnvPath = envPath;
        }
        return manager;
    }

    public String fileName() {
        return "customreg.xml";
    }

    public void removeSortReg(String name) {
        sortRegs.remove(name);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "SortReg".equals(reader.getTagName())) {
            // A repeated name overwrites the earlier value but keeps that value's original
            // position.
            sortRegs.put(reader.getAttrAsString("name", null), reader.getElementValue());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CustomRegManager");
        for (Map.Entry<String, String> entry : sortRegs.entrySet()) {
            writer.startTAG("SortReg").attr("name", entry.getKey()).textNode(entry.getValue()).end();
        }
        writer.end();
    }
}
