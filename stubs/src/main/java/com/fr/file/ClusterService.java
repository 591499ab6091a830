// Stand-in for the host's cluster member: one server of the cluster, by name, IP, port and web app.
package com.fr.file;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class ClusterService implements XMLable {

    private String serviceName;
    private String ip;
    private String port;
    private String webAppName;

    public String getServiceName() {
        return serviceName;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            serviceName = reader.getAttrAsString("name", null);
            ip = reader.getAttrAsString("ip", null);
            port = reader.getAttrAsString("port", null);
            webAppName = reader.getAttrAsString("webAppName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Service").attr("name", serviceName).attr("ip", ip).attr("port", port)
                .attr("webAppName", webAppName).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
