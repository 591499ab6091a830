// Stand-in for the host's privilege settings: the root manager and the template privilege filter, kept in privilege.xml.
package com.fr.privilege;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class PrivilegeManager extends XMLFileManager {

    private static PrivilegeManager manager;
    private static String managerEnvPath;

    private String rootManagerName;
    private String rootManagerPassword;
    private String rootManagerRealname;
    private PrivilegeFilter privilegeFilter;

    /**
     * 当前环境的权限配置, 换环境时重新读取
     */
    public static synchronized PrivilegeManager getInstance() {
        String envPath = FRContext.getCurrentEnv().getPath();
        if (manager == null || !envPath.equals(managerEnvPath)) {
            manager = new PrivilegeManager();
            manager.readXMLFile();
            managerEnvPath = envPath;
            PrivilegeFilterRegister.registPrivilegeFilter(manager.privilegeFilter);
        }
        return manager;
    }

    public String fileName() {
        return "privilege.xml";
    }

    public String getRootManagerName() {
        return rootManagerName;
    }

    public String getRootManagerPassword() {
        return rootManagerPassword;
    }

    public String getRootManagerRealname() {
        return rootManagerRealname;
    }

    public PrivilegeFilter getPrivilegeFilter() {
        return privilegeFilter;
    }

    public void setPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        this.privilegeFilter = privilegeFilter;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        if ("RootManager".equals(reader.getTagName())) {
            rootManagerName = reader.getAttrAsString("name", null);
            rootManagerPassword = reader.getAttrAsString("password", null);
            rootManagerRealname = reader.getAttrAsString("realname", null);
        } else if ("PrivilegeFilter".equals(reader.getTagName())) {
            try {
                privilegeFilter = (PrivilegeFilter) Class.forName(reader.getAttrAsString("class", null)).newInstance();
                reader.readXMLObject(privilegeFilter);
            } catch (Exception e) {
                FRContext.getLogger().error("cannot read privilege filter: " + e.getMessage(), e);
                privilegeFilter = null;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrivilegeManager");
        writer.startTAG("RootManager").attr("name", rootManagerName).attr("password", rootManagerPassword)
                .attr("realname", rootManagerRealname).end();
        if (privilegeFilter != null) {
            writer.startTAG("PrivilegeFilter").attr("class", privilegeFilter.getClass().getName());
            privilegeFilter.writeXML(writer);
            writer.end();
        }
        writer.end();
    }
}
