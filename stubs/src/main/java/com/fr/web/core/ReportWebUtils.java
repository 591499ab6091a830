// Stand-in for the host's reportlet listing: the folders and templates under a folder of the current env, as a JSON tree.
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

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
     * 页面模板用的变量: 会话id, 标题, 报表个数
     */
    public static java.util.Map context4PageTpl(javax.servlet.http.HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        java.util.Map context = new java.util.HashMap();
        context.put("sessionID", sessionIDInfor.getSessionID());
        context.put("title", sessionIDInfor.getWebTitle());
        context.put("servletURL", req.getRequestURI());
        return context;
    }
}
