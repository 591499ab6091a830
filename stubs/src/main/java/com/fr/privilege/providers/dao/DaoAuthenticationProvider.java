// Stand-in for the host's table-data authentication provider: users and roles read from server table data.
package com.fr.privilege.providers.dao;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

public class DaoAuthenticationProvider implements AuthenticationProvider {

    private UserConfig userConfig = new UserConfig();
    private RoleConfig roleConfig = new RoleConfig();
    private PasswordValidator passwordValidator = new ClassPasswordValidator();

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public RoleConfig getRoleConfig() {
        return roleConfig;
    }

    public PasswordValidator getPasswordValidator() {
        return passwordValidator;
    }

    /**
     * 角色表中角色列(authenticationField)的不同值, 按出现的顺序
     */
    public Authority[] listAuthorities() throws TableDataException {
        TableData tableData = DatasourceManager.getInstance().getTableData(roleConfig.tableDataName);
        if (tableData == null) {
            throw new TableDataException("no table data named " + roleConfig.tableDataName);
        }
        DataModel model = tableData.createDataModel(Calculator.createCalculator());
        int column = model.getColumnIndex(roleConfig.authenticationField);
        if (column < 0) {
            throw new TableDataException("no column " + roleConfig.authenticationField + " in " + roleConfig.tableDataName);
        }
        Set<String> names = new LinkedHashSet<String>();
        for (int row = 0; model.hasRow(row); row++) {
            Object value = model.getValueAt(row, column);
            if (value != null) {
                names.add(value.toString());
            }
        }
        Authority[] authorities = new Authority[names.size()];
        int i = 0;
        for (String name : names) {
            authorities[i++] = new Authority(name);
        }
        return authorities;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("UserConfig".equals(tag)) {
                reader.readXMLObject(userConfig);
            } else if ("RoleConfig".equals(tag)) {
                reader.readXMLObject(roleConfig);
            } else if ("ClassPasswordValidator".equals(tag)) {
                passwordValidator = new ClassPasswordValidator();
                reader.readXMLObject(passwordValidator);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DaoAuthenticationProvider");
        userConfig.writeXML(writer, "UserConfig");
        roleConfig.writeXML(writer, "RoleConfig");
        passwordValidator.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 一张表数据及其中的用户名列和另一列(用户表的密码列, 角色表的角色列)
     */
    public static class TableConfig implements com.fr.stable.xml.XMLReadable {
        public String tableDataName;
        public String usernameField;
        public String authenticationField;

        public void readXML(XMLableReader reader) {
            if (reader.isAttr()) {
                tableDataName = reader.getAttrAsString("tableDataName", null);
                usernameField = reader.getAttrAsString("usernameField", null);
                authenticationField = reader.getAttrAsString("authenticationField", null);
            }
        }

        void writeXML(XMLPrintWriter writer, String tag) {
            writer.startTAG(tag).attr("tableDataName", tableDataName).attr("usernameField", usernameField)
                    .attr("authenticationField", authenticationField).end();
        }
    }

    public static class UserConfig extends TableConfig {
    }

    public static class RoleConfig extends TableConfig {
    }
}
