// Stand-in for the host's reportlet listing (the templates of the current env as a JSON tree) and page-template contexts.
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.io.exporter.HTMLExporter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportWebUtils {

    private ReportWebUtils() {
    }

    /**
     * root下的文件夹和后缀在extCsv中的文件, 按名字排序; 文件的value为相对root的路径
     */
    public static JSONArray getAllReportletsOfCurrentEnv(String root, IdGenerator idGenerator, String extCsv) {
        List<String> exts = Arrays.asList(extCsv.toLowerCase().split(","));
        return list(new File(FRContext.getCurrentEnv().getPath(), root), "", idGenerator, exts);
    }

    private static JSONArray list(File dir, String prefix, IdGenerator idGenerator, List<String> exts) {
        JSONArray nodes = new JSONArray();
        File[] files = dir.listFiles();
        if (files == null) {
            return nodes;
        }
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            String path = prefix + name;
            JSONObject node = new JSONObject();
            if (files[i].isDirectory()) {
                node.put("id", idGenerator.nextId()).put("text", name).put("value", path).put("isParent", true);
                node.put("ChildNodes", list(files[i], path + "/", idGenerator, exts));
            } else if (name.lastIndexOf('.') > 0 && exts.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                node.put("id", idGenerator.nextId()).put("text", name).put("value", path).put("isParent", false);
            } else {
                continue;
            }
            nodes.put(node);
        }
        return nodes;
    }

    /**
     * 报表页模板用的值: 请求的参数, 会话id, 标题, servlet的地址, 算好的各sheet(HTML表格); 算不出时抛出
     */
    public static Map context4PageTpl(HttpServletRequest req, ReportSession si) {
        Map map = new HashMap();
        for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            map.put(name, req.getParameter(name));
        }
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        try {
            new HTMLExporter().export(html, si.getWorkBook2Show());
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        map.put("sessionID", si.getSessionID());
        map.put("title", si.getWebTitle());
        map.put("servletURL", req.getRequestURI());
        map.put("reportHTML", new String(html.toByteArray(), StandardCharsets.UTF_8));
        return map;
    }

    /**
     * 编辑页与报表页用一样的值
     */
    public static Map context4EditTpl(HttpServletRequest req, ReportSession si) {
        return context4PageTpl(req, si);
    }
}
