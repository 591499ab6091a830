// Stand-in for the host's SAP transfer settings: the named transfers of <env>/resources/sap.xml.
package com.fr.data.impl.sap;

import com.fr.base.FRContext;
import com.fr.base.Env;
import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

public class SAPTransferManager extends XMLFileManager {

    private static SAPTransferManager manager;
    private static Env managerEnv;

    private Map<String, SAPTransfer> transfers = new LinkedHashMap<String, SAPTransfer>();

    /**
     * 当前环境的设置, 换环境时重新读取
     */
    public static synchronized SAPTransferManager getInstance() {
        if (manager == null || managerEnv != FRContext.getCurrentEnv()) {
            manager = new SAPTransferManager();
            manager.readXMLFile();
            managerEnv = FRContext.getCurrentEnv();
        }
        return manager;
    }

    public String fileName() {
        return "sap.xml";
    }

    /**
     * 没有时返回null
     */
    public SAPTransfer getSAPTransfer(String name) {
        return transfers.get(name);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Transfer".equals(reader.getTagName())) {
            SAPTransfer transfer = new SAPTransfer();
            reader.readXMLObject(transfer);
            transfers.put(transfer.getName(), transfer);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SAPTransferManager");
        for (SAPTransfer transfer : transfers.values()) {
            transfer.writeXML(writer);
        }
        writer.end();
    }
}
