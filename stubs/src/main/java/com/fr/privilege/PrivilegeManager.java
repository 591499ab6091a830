// Stand-in for the host's privilege settings: the authentication provider, the login UI and the privilege filter, kept in privilege.xml; and the current user's roles.
package com.fr.privilege;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.ui.LoginUI;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Collection;

public class PrivilegeManager extends XMLFileManager {

    private static PrivilegeManager manager;
    private static Env managerEnv;

    private AuthenticationProvider authenticationProvider;
    private LoginUI ui;
    private PrivilegeFilter privilegeFilter;
    private String rootManagerName;
    private String rootManagerPassword;
    private String rootManagerRealname;

    /**
     * 当前环境的权限配置, 换环境(或重启)时重新读取
     */
    public static synchronized PrivilegeManager getInstance() {
        Env env = FRContext.getCurrentEnv();
        if (manager == null || managerEnv != env) {
            manager = new PrivilegeManager();
            manager.readXMLFile();
            managerEnv = env;
            PrivilegeFilterRegister.registPrivilegeFilter(manager.privilegeFilter);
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
        } else if ("RootManager".equals(tag)) {
            rootManagerName = reader.getAttrAsString("name", null);
            rootManagerPassword = reader.getAttrAsString("password", null);
            rootManagerRealname = reader.getAttrAsString("realname", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrivilegeManager");
        writeByClass(writer, "AuthenticationProvider", authenticationProvider);
        writeByClass(writer, "LoginUI", ui);
        writeByClass(writer, "PrivilegeFilter", privilegeFilter);
        if (rootManagerName != null) {
            writer.startTAG("RootManager").attr("name", rootManagerName).attr("password", rootManagerPassword)
                    .attr("realname", rootManagerRealname).end();
        }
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

    /**
     * 超级管理员, 不在平台库中
     */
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

    /**
     * 当前用户的角色, 即计算器里的fr_authority: 可以是数组, 集合或逗号分开的文字; 没有时为空数组
     */
    public static String[] getRoleFromCalculator(Calculator calculator) {
        Object authority;
        try {
            authority = calculator.resolveVariable("fr_authority");
        } catch (UtilEvalError e) {
            authority = null;
        }
        if (authority instanceof Collection) {
            authority = ((Collection) authority).toArray();
        }
        if (authority instanceof Object[]) {
            Object[] array = (Object[]) authority;
            String[] roles = new String[array.length];
            for (int i = 0; i < array.length; i++) {
                roles[i] = String.valueOf(array[i]);
            }
            return roles;
        }
        if (authority == null || authority.toString().trim().length() == 0) {
            return new String[0];
        }
        return authority.toString().trim().split("\\s*,\\s*");
    }
}
