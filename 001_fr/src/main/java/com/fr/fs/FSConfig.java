/*
 * Platform settings for the current environment, loaded from fsconfig.xml: permission switches, an
 * HTTP address, mobile device bindings per user and a home page. When the environment path
 * changes, getInstance first closes the old database handle and clears the company and custom role
 * caches, then reads a fresh instance. getControl opens the built-in HSQLDB store lazily. readXML
 * and writeXML map each setting to one child tag, with device bindings nested as User and Device
 * elements.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.dao.DAOControl;
import com.fr.fs.control.dao.hsqldb.HSQLDBDAOControl;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

/**
 * 平台配置, 存在fsconfig.xml中; 平台数据的存放方式见getControl()
 */
public class FSConfig extends XMLFileManager {

    /**
     * The cached instance and the environment path it was read for; both change only inside the
     * synchronized getInstance.
     */
    private static FSConfig config;
    private static String configEnvPath;

    private boolean editReportAuthority = false;
    private boolean dataConnectionAuthority = false;
    private boolean gradeAuthority = false;
    private String httpUrl;
    /**
     * Opened by the first getControl call and closed by getInstance when the environment changes.
     * transient keeps it out of Java serialization.
     */
    private transient DAOControl control;
    private boolean mobiledevbind = false;
    // 用户名 -> 该用户的设备(FMobileDeviceInfo)数组
    private JSONObject mobileDevInfo = new JSONObject();
    private String homePageURL;

    /**
     * 当前环境的配置, 换环境时重新读取, 并清掉上一个环境的数据库和角色缓存
     */
    public static synchronized FSConfig getInstance() {
        String envPath = FRContext.getCurrentEnv().getPath();
        if (config == null || !envPath.equals(configEnvPath)) {
            // The close happens only if the old instance actually opened a store. After the
            // replacement, that handle can no longer be reached through getInstance.
            if (config != null && config.control != null) {
                config.control.close();
            }
            // A failure while clearing the company role cache is logged and does not stop the
            // reload; the custom role cache is cleared without a guard.
            try {
                CompanyRoleCache.clearCache();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            CustomRoleCache.clearCache();
            config = new FSConfig();
            config.readXMLFile();
            // The path is recorded only after reading. If readXMLFile throws, the stored path
            // still differs, so the next call reloads again.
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
        // Built from the current environment path at first use; synchronized so that concurrent
        // callers share one control.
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

    public void setDataConnectionAuthority(boolean dataConnectionAuthority) {
        this.dataConnectionAuthority = dataConnectionAuthority;
    }

    public void setGradeAuthority(boolean gradeAuthority) {
        this.gradeAuthority = gradeAuthority;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void readXML(XMLableReader reader) {
        // Each branch handles one child tag and other tags are skipped. A missing attribute falls
        // back to false or null.
        if (reader.isChildNode() && "Authority".equals(reader.getTagName())) {
            editReportAuthority = reader.getAttrAsBoolean("editReport", false);
            dataConnectionAuthority = reader.getAttrAsBoolean("dataConnection", false);
            gradeAuthority = reader.getAttrAsBoolean("grade", false);
        } else if (reader.isChildNode() && "Http".equals(reader.getTagName())) {
            httpUrl = reader.getAttrAsString("url", null);
        } else if (reader.isChildNode() && "MobileDevBind".equals(reader.getTagName())) {
            mobiledevbind = reader.getAttrAsBoolean("bind", false);
            // A nested reader visits the children of MobileDevBind, and each User tag adds one
            // entry to mobileDevInfo.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader userReader) {
                    if (userReader.isChildNode() && "User".equals(userReader.getTagName())) {
                        readDevices(userReader);
                    }
                }
            });
        } else if (reader.isChildNode() && "HomePage".equals(reader.getTagName())) {
            homePageURL = reader.getAttrAsString("url", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FSConfig");
        // Tag and attribute names here must match readXML exactly, or a saved value reads back as
        // its default.
        writer.startTAG("Authority").attr("editReport", editReportAuthority)
                .attr("dataConnection", dataConnectionAuthority).attr("grade", gradeAuthority).end();
        writer.startTAG("Http").attr("url", httpUrl).end();
        writeMobileDevices(writer);
        writer.startTAG("HomePage").attr("url", homePageURL).end();
        writer.end();
    }

    public boolean isMobiledevbind() {
        return mobiledevbind;
    }

    public void setMobiledevbind(boolean mobiledevbind) {
        this.mobiledevbind = mobiledevbind;
    }

    /**
     * 手机设备的绑定: {用户名: [FMobileDeviceInfo...]}, 改后写fsconfig.xml保存
     */
    public JSONObject getMobileDevInfo() {
        // Returns the live object, not a copy, so edits to it are written out on the next
        // writeXML.
        return mobileDevInfo;
    }

    public String getHomePageURL() {
        return homePageURL;
    }

    private void readDevices(XMLableReader userReader) {
        final JSONArray devices = new JSONArray();
        // The array is registered first and filled by the nested reader afterwards; this works
        // because the map holds that same array object.
        mobileDevInfo.put(userReader.getAttrAsString("name", ""), devices);
        userReader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Device".equals(reader.getTagName())) {
                    devices.put(new FMobileDeviceInfo(reader.getAttrAsString("macaddress", null),
                            reader.getAttrAsString("devname", null), reader.getAttrAsBoolean("passed", false)));
                }
            }
        });
    }

    private void writeMobileDevices(XMLPrintWriter writer) {
        writer.startTAG("MobileDevBind").attr("bind", mobiledevbind);
        // Users are visited in the JSONObject's key order, and each device's three values are
        // written back as Device attributes in the form readDevices expects.
        Iterator it = mobileDevInfo.keys();
        while (it.hasNext()) {
            String name = (String) it.next();
            // The values are cast to JSONArrays of FMobileDeviceInfo, as readDevices builds them,
            // so anything else placed through getMobileDevInfo would fail these casts.
            JSONArray devices = (JSONArray) mobileDevInfo.get(name);
            writer.startTAG("User").attr("name", name);
            for (int i = 0; i < devices.length(); i++) {
                FMobileDeviceInfo device = (FMobileDeviceInfo) devices.get(i);
                writer.startTAG("Device").attr("macaddress", device.getMacAddress())
                        .attr("devname", device.getDevName()).attr("passed", device.isPassed()).end();
            }
            writer.end();
        }
        writer.end();
    }
}
