// Stand-in for the host's working environment: the env folder that holds settings, templates and data.
package com.fr.base;

import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.file.XMLFileManager;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Env {

    public static final String RESOURCES = "resources";

    private String path;

    public Env(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * 读<env>/resources下的文件, 没有时返回null
     */
    public InputStream readResource(String name) {
        File file = new File(new File(path, RESOURCES), name);
        try {
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 把配置写到<env>/resources/fileName()下, 成功时返回true
     */
    public boolean writeResource(XMLFileManager manager) {
        File dir = new File(path, RESOURCES);
        File file = new File(dir, manager.fileName());
        File temp = new File(dir, manager.fileName() + ".tmp");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            XMLPrintWriter writer = XMLPrintWriter.create(new FileOutputStream(temp));
            manager.writeXML(writer);
            writer.flush();
            writer.close();
            return (!file.exists() || file.delete()) && temp.renameTo(file);
        } catch (Exception e) {
            FRContext.getLogger().error("cannot write " + file.getPath() + ": " + e.getMessage(), e);
            temp.delete();
            return false;
        }
    }

    /**
     * web应用的目录, 即环境目录
     */
    public String getWebReportPath() {
        return getPath();
    }

    /**
     * 数据连接里某类(TABLE, VIEW, PROCEDURE)的表, schema为null时不限
     */
    public TableProcedure[] getTableProcedure(Connection connection, String type, String schema) throws Exception {
        return DataCoreUtils.getTables(connection, type, schema, false);
    }
}
