// Stand-in for the host's template loader: reads a template under <env>/reportlets.
package com.fr.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TemplateWorkBookIO {

    public static final String REPORTLETS = "reportlets";

    private TemplateWorkBookIO() {
    }

    /**
     * path相对<env>/reportlets; 含".."、不存在或读不了时记日志并返回null
     */
    public static TemplateWorkBook readTemplateWorkBook(Env env, String path) {
        if (path == null || path.contains("..")) {
            FRContext.getLogger().error("template path refused: " + path);
            return null;
        }
        File file = new File(new File(env.getPath(), REPORTLETS), path);
        if (!file.isFile()) {
            FRContext.getLogger().error("no template " + file.getPath());
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            WorkBook book = new WorkBook();
            book.readStream(in);
            return book;
        } catch (Exception e) {
            FRContext.getLogger().error("cannot read template " + path + ": " + e.getMessage(), e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // 已读完
            }
        }
    }
}
