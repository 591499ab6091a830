// Stand-in for the host's server settings: the report servlet's mapping and the mail sender.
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

    private EmailManager emailManager;
    private Env emailManagerEnv;

    /**
     * 当前环境的邮件设置(email.xml), 换环境时重新读取
     */
    public synchronized EmailManager getEmailManager() {
        if (emailManager == null || emailManagerEnv != FRContext.getCurrentEnv()) {
            emailManager = new EmailManager();
            emailManager.readXMLFile();
            emailManagerEnv = FRContext.getCurrentEnv();
        }
        return emailManager;
    }

    private Parameter[] globalParameters;

    /**
     * 全站参数, 没有设置时为null
     */
    public Parameter[] getGlobal_Parameters() {
        return globalParameters;
    }
}
