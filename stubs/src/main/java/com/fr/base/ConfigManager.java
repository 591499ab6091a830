// Stand-in for the host's server settings: the report servlet's mapping under the web app, the mail settings.
package com.fr.base;

public class ConfigManager {

    private static ConfigManager manager = new ConfigManager();

    /**
     * 报表servlet在web应用下的映射, 与启动时注册的/WebReport/ReportServer一致
     */
    private String servletMapping = "ReportServer";

    public static ConfigManager getInstance() {
        return manager;
    }

    public String getServletMapping() {
        return servletMapping;
    }

    /**
     * 邮件的设置(<env>/resources/email.xml), 没有设置时为null
     */
    public EmailManager getEmailManager() {
        return EmailManager.getInstance();
    }
}
