// Stand-in for the host's web helpers: request parameters, the UTF-8 writer and class-path templates.
package com.fr.web.utils;

import com.fr.base.BaseUtils;
import com.fr.base.TemplateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebUtils {

    private WebUtils() {
    }

    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    /**
     * UTF-8的输出, 未设类型时按html输出
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        if (res.getContentType() == null) {
            res.setContentType("text/html");
        }
        res.setCharacterEncoding("UTF-8");
        return res.getWriter();
    }

    /**
     * 输出类路径下的模板
     */
    public static void dealWithTemplate(String resPath, HttpServletResponse res) throws IOException {
        InputStream in = BaseUtils.readResource(resPath);
        if (in == null) {
            throw new FileNotFoundException(resPath);
        }
        try {
            PrintWriter writer = createPrintWriter(res);
            TemplateUtils.dealWithTemplate(in, "UTF-8", writer, Collections.EMPTY_MAP);
            writer.flush();
            writer.close();
        } finally {
            in.close();
        }
    }

    /**
     * 输出类路径下的模板, ${key}换成map里的值
     */
    public static void writeOutTemplate(String resPath, HttpServletResponse res, Map map) throws IOException {
        InputStream in = BaseUtils.readResource(resPath);
        if (in == null) {
            throw new FileNotFoundException(resPath);
        }
        try {
            PrintWriter writer = createPrintWriter(res);
            TemplateUtils.dealWithTemplate(in, "UTF-8", writer, map);
            writer.flush();
            writer.close();
        } finally {
            in.close();
        }
    }

    /**
     * 请求的参数(每个名字的第一个值), 交给会话或页面
     */
    public static Map<String, Object> parameters4SessionIDInfor(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            map.put(name, req.getParameter(name));
        }
        return map;
    }

    public static void printAsString(HttpServletResponse res, String text) throws IOException {
        PrintWriter writer = createPrintWriter(res);
        writer.print(text);
        writer.flush();
        writer.close();
    }

    /**
     * 以JSON输出对象
     */
    public static void printAsJSON(HttpServletResponse res, Object object) throws IOException {
        res.setContentType("application/json");
        printAsString(res, BaseUtils.jsonEncode(object));
    }

    /**
     * 移动应用的请求: 带__mobileapp__=true, 或会话已记下是移动应用
     */
    public static boolean isMobileAPPRequest(HttpServletRequest req) {
        if ("true".equals(req.getParameter("__mobileapp__"))) {
            return true;
        }
        return req.getSession(false) != null && "true".equals(req.getSession(false).getAttribute("__mobileapp__"));
    }
}
