/*
 * Holds the mobile client settings read from mobile.xml and writes them back. getInstance keeps
 * one cached instance and builds a new one whenever FRContext's current Env is a different object
 * from the one it was read for. readXML fills the five fields only from LaunchImage and QRCode
 * child nodes. writeXML writes those same tag and attribute names, so a written file reads back
 * into the same values. No setters are shown, so the fields get their values only from the file.
 */
package com.fr.mobile;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 手机客户端的配置, 存在mobile.xml中: 手机和平板的启动图片, 平台二维码的图片,
 * 二维码中的服务器名和地址. 图片都是附件的id
 */
public class FMobileConfig extends XMLFileManager {

    /**
     * The cached instance, valid only while configEnv is still the current Env.
     */
    private static FMobileConfig config;
    /**
     * The Env that config was read for. It is compared by reference, not by content.
     */
    private static Env configEnv;

    private String phoneLaunchImageID;
    private String padLaunchImageID;
    private String qrcodeImageID4FS;
    private String qrcodeServerName;
    private String qrcodeServerUrl;

    /**
     * 当前环境的配置, 换环境(或重启)时重新读取
     */
    public static synchronized FMobileConfig getInstance() {
        Env env = FRContext.getCurrentEnv();
        // A fresh Env object forces a re-read even if it points at the same directory. Callers
        // that kept the old instance keep its old values.
        if (config == null || configEnv != env) {
            config = new FMobileConfig();
            config.readXMLFile();
            configEnv = env;
        }
        return config;
    }

    /**
     * The config file name that the inherited readXMLFile uses.
     */
    public String fileName() {
        return "mobile.xml";
    }

    public String getPhoneLaunchImageID() {
        return phoneLaunchImageID;
    }

    public String getPadLaunchImageID() {
        return padLaunchImageID;
    }

    public String getQrcodeImageID4FS() {
        return qrcodeImageID4FS;
    }

    public String getQrcodeServerName() {
        return qrcodeServerName;
    }

    public String getQrcodeServerUrl() {
        return qrcodeServerUrl;
    }

    /**
     * Child nodes with any other tag name are ignored. A missing attribute leaves its field null.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "LaunchImage".equals(reader.getTagName())) {
            phoneLaunchImageID = reader.getAttrAsString("phone", null);
            padLaunchImageID = reader.getAttrAsString("pad", null);
        } else if (reader.isChildNode() && "QRCode".equals(reader.getTagName())) {
            qrcodeImageID4FS = reader.getAttrAsString("imageID", null);
            qrcodeServerName = reader.getAttrAsString("serverName", null);
            qrcodeServerUrl = reader.getAttrAsString("serverUrl", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes a FMobileConfig root with one LaunchImage child and one QRCode child, using the
        // attribute names that readXML expects.
        writer.startTAG("FMobileConfig");
        writer.startTAG("LaunchImage").attr("phone", phoneLaunchImageID).attr("pad", padLaunchImageID).end();
        writer.startTAG("QRCode").attr("imageID", qrcodeImageID4FS).attr("serverName", qrcodeServerName)
                .attr("serverUrl", qrcodeServerUrl).end();
        writer.end();
    }
}
