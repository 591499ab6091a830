package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.dao.DAOControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 平台配置, 存在fsconfig.xml中; 平台数据的存放方式见getControl()
 */
public class FSConfig extends XMLFileManager {

    private static FSConfig config;
    private static String configEnvPath;

    private boolean editReportAuthority = false;
    private boolean dataConnectionAuthority = false;
    private boolean gradeAuthority = false;
    private String httpUrl;
    private transient DAOControl control;

    /**
     * 当前环境的配置, 换环境时重新读取, 并清掉上一个环境的数据库和角色缓存
     */
    public static synchronized FSConfig getInstance() {
        String envPath = FRContext.getCurrentEnv().getPath();
        if (config == null || !envPath.equals(configEnvPath)) {
            if (config != null && config.control != null) {
                config.control.close();
            }
            try {
                CompanyRoleCache.clearCache();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            CustomRoleCache.clearCache();
            config = new FSConfig();
            config.readXMLFile();
            configEnvPath = envPath;
        }
        return config;
    }

    public String fileName() {
        return "fsconfig.xml";
    }

    /**
     * 内置数据库中的平台数据
     */
    public synchronized DAOControl getControl() {
        if (control == null) {
            control = new HSQLDBDAOControl(FRContext.getCurrentEnv().getPath());
        }
        return control;
    }

    public boolean isEditReportAuthority() {
        return editReportAuthority;
    }

    public void setEditReportAuthority(boolean editReportAuthority) {
        this.editReportAuthority = editReportAuthority;
    }

    public boolean isDataConnectionAuthority() {
        return dataConnectionAuthority;
    }

    public void setDataConnectionAuthority(boolean dataConnectionAuthority) {
        this.dataConnectionAuthority = dataConnectionAuthority;
    }

    public boolean isGradeAuthority() {
        return gradeAuthority;
    }

    public void setGradeAuthority(boolean gradeAuthority) {
        this.gradeAuthority = gradeAuthority;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Authority".equals(reader.getTagName())) {
            editReportAuthority = reader.getAttrAsBoolean("editReport", false);
            dataConnectionAuthority = reader.getAttrAsBoolean("dataConnection", false);
            gradeAuthority = reader.getAttrAsBoolean("grade", false);
        } else if (reader.isChildNode() && "Http".equals(reader.getTagName())) {
            httpUrl = reader.getAttrAsString("url", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FSConfig");
        writer.startTAG("Authority").attr("editReport", editReportAuthority)
                .attr("dataConnection", dataConnectionAuthority).attr("grade", gradeAuthority).end();
        writer.startTAG("Http").attr("url", httpUrl).end();
        writer.end();
    }
}
