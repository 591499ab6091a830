/*
 * Handles the ex_source op by streaming a named resource to the response. readExSource first tries
 * the file under the fshome folder of the current environment path, and falls back to
 * BaseUtils.readResource when that file cannot be opened. process then chooses by the type string
 * XB.A returns for the name: text content runs through the template engine as GBK, and anything
 * else is copied as bytes. Failures are logged and leave the response empty, and the input stream
 * is closed in finally.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.stable.StableUtils;
import com.fr.web.core.A.KD;
import com.fr.web.core.A.XB;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public  class ExternalSourceService extends KD {
    private static final String SOURCEFOLDER = "fshome";

    public ExternalSourceService() {
        super();
    }

    public String actionOP() {
        return "ex_source";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        String sourceName = WebUtils.getHTTPRequestParameter(req, "source");
        //文件名尽量不要出现中文

        String tp = XB.A(sourceName, res);// 根据文件名设定返回头类型.
        InputStream inputSource = null;
        try {
            inputSource = readExSource(sourceName);
            // A null stream, from a name containing ".." or from a failed fallback lookup, is
            // logged by name only and nothing is written.
            if (inputSource == null) {
                FRContext.getLogger().error(sourceName);
            } else {
                if ("text".equals(tp)) {
                    PrintWriter writer = WebUtils.createPrintWriter(res);
                    // Text is read as GBK and passed through dealWithTemplate with an empty
                    // parameter map before reaching the response writer.
                    TemplateUtils.dealWithTemplate(inputSource, "GBK", writer, Collections.EMPTY_MAP);
                    writer.flush();
                    writer.close();
                } else {
                    OutputStream outputStream = res.getOutputStream();
                    // Unlike the text branch, failures during this copy never reach the outer
                    // catch, so they are not logged.
                    try {
                        Utils.copyBinaryTo(inputSource, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (Exception e) {
//				ignore this exception like ClientAbortException
                    }
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(sourceName,e);
        } finally {
            if (inputSource != null) {
                inputSource.close();
            }
        }
    }

    /**
     * Returns null for a name containing "..". Otherwise it returns the file stream, or whatever
     * readResource gives when the file cannot be opened. A null source is not rejected by the
     * check.
     */
    private InputStream readExSource(final String source) {
        // 不允许跳出资源目录
        if (source != null && source.contains("..")) {
            return null;
        }
        //从core_home下面读
        InputStream inputSource = null;

        try {
            inputSource = new FileInputStream(
                    new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), SOURCEFOLDER, source)));
        } catch (FileNotFoundException e) {
            //找不到core_home就找fine包
            inputSource = BaseUtils.readResource(source);
        }
        return inputSource;
    }
}
