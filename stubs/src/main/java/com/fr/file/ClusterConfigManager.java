// Stand-in for the host's cluster settings: the cluster's servers, this server and the main one, read from cluster.xml.
package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class ClusterConfigManager extends XMLFileManager {

    private static ClusterConfigManager manager;
    private static Env managerEnv;

    private boolean useShare = false;
    private String selfName;
    private String mainName;
    private List<ClusterService> services = new ArrayList<ClusterService>();

    /**
     * 当前环境的集群配置, 换环境(或重启)时重新读取
     */
    public static synchronized ClusterConfigManager getInstance() {
        Env env = FRContext.getCurrentEnv();
        if (manager == null || managerEnv != env) {
            manager = new ClusterConfigManager();
            manager.readXMLFile();
            managerEnv = env;
        }
        return manager;
    }

    public String fileName() {
        return "cluster.xml";
    }

    public boolean isUseShare() {
        return useShare;
    }

    /**
     * 配置中self指定的本服务器, 没有时返回null
     */
    public ClusterService resolveSelfServices() {
        return getService(selfName);
    }

    public ClusterService resolveSelfServicesByIPAndPort(String ip, String port) {
        for (int i = 0; i < services.size(); i++) {
            ClusterService service = services.get(i);
            if (ip.equals(service.getIp()) && port.equals(service.getPort())) {
                return service;
            }
        }
        return null;
    }

    public ClusterService resolveMainServices() {
        return getService(mainName);
    }

    public ClusterService getService(String name) {
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).getServiceName().equals(name)) {
                return services.get(i);
            }
        }
        return null;
    }

    public ClusterService[] getServices() {
        return services.toArray(new ClusterService[services.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            useShare = reader.getAttrAsBoolean("useShare", false);
            selfName = reader.getAttrAsString("self", null);
            mainName = reader.getAttrAsString("main", null);
        } else if ("Service".equals(reader.getTagName())) {
            ClusterService service = new ClusterService();
            reader.readXMLObject(service);
            services.add(service);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ClusterConfigManager").attr("useShare", useShare).attr("self", selfName).attr("main", mainName);
        for (int i = 0; i < services.size(); i++) {
            services.get(i).writeXML(writer);
        }
        writer.end();
    }
}
