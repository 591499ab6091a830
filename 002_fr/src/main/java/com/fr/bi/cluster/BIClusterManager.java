/*
 * Holds the cluster settings from bi_cluster.xml for the current environment: whether clustering
 * is on, this node's role and address, the master's address and the list of slaves. getInstance
 * keeps one instance and reads the file again when the current environment changes. readXML fills
 * the fields from the root attributes and the Slave child tags, and writeXML writes the same
 * layout back. The other cluster classes use useCluster and isMaster to decide whether to read a
 * cube locally or ask another node.
 */
package com.fr.bi.cluster;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BI集群的配置(&lt;env&gt;/resources/bi_cluster.xml):是否使用集群,本机是主服务器还是从服务器,本机地址,主服务器地址,从服务器列表。
 * 没有这个文件,use为false,或主服务器没有从服务器时不用集群,魔方在本机建和读; 从服务器的文件不必列从服务器
 */
public class BIClusterManager extends XMLFileManager {

    public static final String XML_TAG = "BIClusterManager";
    public static final String MASTER = "master";

    private static BIClusterManager manager;
    private static Env managerEnv;

    private boolean use = false;
    private String role = MASTER;
    private String self;
    private String master;
    private List<String> slaves = new ArrayList<String>();

    /**
     * 当前环境的集群配置, 换环境时重新读取
     */
    public static synchronized BIClusterManager getInstance() {
        Env env = FRContext.getCurrentEnv();
        // Environments are compared by identity, so any different Env object causes a fresh read.
        if (manager == null || managerEnv != env) {
            manager = new BIClusterManager();
            // The new instance starts from the field defaults (use false, role master) before the
            // file is read.
            manager.readXMLFile();
            managerEnv = env;
        }
        return manager;
    }

    public String fileName() {
        return "bi_cluster.xml";
    }

    public boolean useCluster() {
        // Example: with use true, role master and no slaves, this gives false. A slave node gives
        // true even with an empty list.
        return use && (!isMaster() || !slaves.isEmpty());
    }

    public boolean isMaster() {
        // The role is compared case-sensitively with "master"; any other string makes this node a
        // slave.
        return MASTER.equals(role);
    }

    /**
     * 本机在集群里的地址,集群端口在这个地址上监听
     */
    public String getSelf() {
        return self;
    }

    public String getMaster() {
        return master;
    }

    public Iterator<String> slaveListIterator() {
        // Iterates over a copy, so later readXML additions do not affect a caller's loop.
        return new ArrayList<String>(slaves).iterator();
    }

    public void readXML(XMLableReader reader) {
        // Root attributes; reading again overwrites them.
        if (reader.isAttr()) {
            use = reader.getAttrAsBoolean("use", false);
            role = reader.getAttrAsString("role", MASTER);
            self = reader.getAttrAsString("self", null);
            master = reader.getAttrAsString("master", null);
        } else if ("Slave".equals(reader.getTagName())) {
            String ip = reader.getAttrAsString("ip", null);
            // Duplicate addresses and Slave tags without an ip are skipped. The list is not
            // cleared, so a second read on the same instance adds to it.
            if (ip != null && !slaves.contains(ip)) {
                slaves.add(ip);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("use", use).attr("role", role).attr("self", self).attr("master", master);
        for (String ip : slaves) {
            writer.startTAG("Slave").attr("ip", ip).end();
        }
        writer.end();
    }
}
