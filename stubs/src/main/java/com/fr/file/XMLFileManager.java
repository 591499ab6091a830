// Stand-in for the host's settings file base: a manager kept as one XML file under <env>/resources.
package com.fr.file;

import com.fr.base.FRContext;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

public abstract class XMLFileManager implements XMLable {

    /**
     * 文件名, 在<env>/resources下
     */
    public abstract String fileName();

    /**
     * 从环境中读取文件, 文件不存在时返回false, 保持原值
     */
    public boolean readXMLFile() {
        InputStream in = FRContext.getCurrentEnv().readResource(fileName());
        if (in == null) {
            return false;
        }
        try {
            XMLableReader reader = XMLableReader.create(in);
            if (reader == null) {
                return false;
            }
            reader.readXMLObject(this);
            return true;
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // 关闭失败不影响读取的结果
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
