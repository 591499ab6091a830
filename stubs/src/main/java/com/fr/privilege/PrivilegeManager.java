// Stand-in for the host's privilege settings: the authentication provider, the login UI and the privilege filter, kept in privilege.xml.
package com.fr.privilege;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.ui.LoginUI;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class PrivilegeManager extends XMLFileManager {

    private static PrivilegeManager manager;
    private static Env managerEnv;

    private AuthenticationProvider authenticationProvider;
    private LoginUI ui;
    private PrivilegeFilter privilegeFilter;

    /**
     * 当前环境的权限配置, 换环境(或重启)时重新读取
     */
    public static synchronized PrivilegeManager getInstance() {
        Env env = FRContext.getCurrentEnv();
        if (manager == null || managerEnv != env) {
            manager = new PrivilegeManager();
            manager.readXMLFile();
            managerEnv = env;
        }
        return manager;
    }

    public String fileName() {
        return "privilege.xml";
    }

    public AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    public void setUi(LoginUI ui) {
        this.ui = ui;
    }

    public void setPrivilegeFilter(PrivilegeFilter privilegeFilter) {
        this.privilegeFilter = privilegeFilter;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("AuthenticationProvider".equals(tag)) {
            authenticationProvider = (AuthenticationProvider) readByClass(reader);
        } else if ("LoginUI".equals(tag)) {
            ui = (LoginUI) readByClass(reader);
        } else if ("PrivilegeFilter".equals(tag)) {
            privilegeFilter = (PrivilegeFilter) readByClass(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrivilegeManager");
        writeByClass(writer, "AuthenticationProvider", authenticationProvider);
        writeByClass(writer, "LoginUI", ui);
        writeByClass(writer, "PrivilegeFilter", privilegeFilter);
        writer.end();
    }

    /**
     * 元素的class属性给出类名, 唯一的子元素是该类对象自己写出的内容; 类读不到时记日志, 返回null
     */
    private static XMLable readByClass(XMLableReader reader) {
        final String className = reader.getAttrAsString("class", null);
        final XMLable[] result = new XMLable[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    try {
                        result[0] = (XMLable) Class.forName(className).newInstance();
                        reader.readXMLObject(result[0]);
                    } catch (Exception e) {
                        FRContext.getLogger().error("cannot read " + className + ": " + e.getMessage(), e);
                    }
                }
            }
        });
        return result[0];
    }

    private static void writeByClass(XMLPrintWriter writer, String tag, XMLable value) {
        if (value != null) {
            writer.startTAG(tag).attr("class", value.getClass().getName());
            value.writeXML(writer);
            writer.end();
        }
    }
}
